#!/bin/sh
# Stand-in for the camera data server, which can't be had here: serves the sample camera list
# geoblitz.json beside this file (five cameras in Bielefeld, codes 1, 2, 3, 5 and 52) over HTTP on
# this machine, at http://localhost:8000/geoblitz.json, the app's default address (daten_adresse).
cd "$(dirname "$0")" && exec python3 -m http.server "${1:-8000}"
