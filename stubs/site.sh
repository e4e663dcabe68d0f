#!/bin/sh
# Stand-in site: builds the demo site from stubs/demo into target/site (two servers, each with its
# mods, scripts and the five archives) and serves it with stubs/Site.java on https://127.0.0.1:443.
set -e
cd "$(dirname "$0")/.."
SITE=target/site
WORK=target/stubs
rm -rf "$SITE" "$WORK"
mkdir -p "$SITE/launcher/Servers" "$WORK/game" "$WORK/forge"
cp stubs/demo/users.txt "$SITE/"
cp stubs/demo/servers.ini "$SITE/launcher/Servers/"
LIB=$WORK/lib
mkdir -p "$LIB/net/minecraft/launchwrapper/1.12" "$LIB/org/lwjgl/lwjgl/lwjgl-platform/2.9.1"
javac --release 8 -d "$WORK/game" stubs/game/net/minecraft/launchwrapper/Launch.java
jar cf "$LIB/net/minecraft/launchwrapper/1.12/launchwrapper-1.12.jar" -C "$WORK/game" .
jar cfM "$LIB/org/lwjgl/lwjgl/lwjgl-platform/2.9.1/lwjgl-platform-2.9.1-natives-linux.jar" -C stubs/demo/natives .
cp -r stubs/demo/Forge/. "$WORK/forge/"
jar cf "$WORK/forge/1.7.10/1.7.10.jar" -C stubs/demo/minecraft .
for TITLE in Classic Hitech; do
    SERVER=$SITE/servers/$TITLE
    mkdir -p "$SERVER"
    cp -r stubs/demo/Mods stubs/demo/Scripts "$SERVER/"
    jar cfM "$SERVER/Assets.zip" -C stubs/demo/Assets .
    jar cfM "$SERVER/Config.zip" -C stubs/demo/Config .
    jar cfM "$SERVER/Forge.zip" -C "$WORK/forge" .
    jar cfM "$SERVER/Other.zip" -C stubs/demo/Other .
    jar cfM "$SERVER/Libraries.zip" -C "$LIB" .
done
exec java stubs/Site.java "$SITE" stubs/keystore.p12
