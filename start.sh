#!/bin/sh
# The start: builds if needed, makes the phone's USB network and its terminal_version file in
# namespaces of its own, and runs the program on Robolectric there (the launcher plays the Android
# system) for the given seconds. Needs root (ip netns, unshare -m); undoes what it made on exit.
#   sudo ./start.sh [seconds]
# The network namespace "drabefen" holds a veth pair: ncm0 (the phone's USB tether interface,
# 192.0.2.1) and hu0 (the head unit's end, 192.0.2.2). A head-unit client run there meanwhile
# (sudo ip netns exec drabefen ...) can discover and drive the phone.
set -e
cd "$(dirname "$0")"
NS=drabefen
RUN_SECONDS=${1:-60}
CP=target/start.classpath
SYSCLASS=

if [ ! -f $CP ] || [ -n "$(find pom.xml src stubs -newer $CP -print -quit)" ]; then
    mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=$CP -Dmdep.includeScope=test
fi

cleanup() {
    ip netns del $NS 2>/dev/null || true
    [ -z "$SYSCLASS" ] || rmdir "$SYSCLASS"
}
trap cleanup EXIT
trap 'exit 130' INT TERM

ip netns add $NS
ip -n $NS link add ncm0 type veth peer name hu0
ip -n $NS addr add 192.0.2.1/24 dev ncm0
ip -n $NS addr add 192.0.2.2/24 dev hu0
for link in lo ncm0 hu0; do ip -n $NS link set $link up; done
# Both ends are local to the namespace: what hu0 sends in (SSDP searches) must be let in on ncm0.
ip netns exec $NS sysctl -qw net.ipv4.conf.all.accept_local=1
SYSCLASS=$(mktemp -d)

# In a private mount namespace, /sys/class is a copy on tmpfs that also holds the USB gadget's
# terminal_version as the phone's USB stack writes it for a head unit of version 1.0.
ip netns exec $NS unshare -m --propagation private sh -c '
    mount -t tmpfs tmpfs "$1" && { cp -a /sys/class/. "$1"/ 2>/dev/null || true; }
    mkdir -p "$1/android_usb/android0"
    printf "major 1 minor 0" > "$1/android_usb/android0/terminal_version"
    mount --bind "$1" /sys/class
    exec java -Drobolectric.usePreinstrumentedJars=false -Ddrabefen.iface=ncm0 \
        -Djdk.net.hosts.file=src/test/resources/hosts \
        -Ddrabefen.seconds="$2" -cp "target/test-classes:target/classes:$(cat "$3")" \
        com.samsung.android.app.drabefen.Launcher' start "$SYSCLASS" "$RUN_SECONDS" $CP
