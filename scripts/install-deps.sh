#!/bin/bash
# Installs what a new machine lacks for the build: Debian's aapt, framework resources and OpenCV
# (Java API and JNI library), and the npm package pinned in npm/package.json (react-native-bootsplash).
set -euo pipefail
cd "$(dirname "$0")/.."
missing=$(for p in aapt android-framework-res libopencv-java libopencv406-jni; do dpkg -s "$p" >/dev/null 2>&1 || echo "$p"; done)
if [ -n "$missing" ]; then
  sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -q
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -q $missing
fi
if [ ! -d npm/node_modules/react-native-bootsplash ]; then
  (cd npm && npm ci --ignore-scripts --no-audit --no-fund --legacy-peer-deps)
fi
