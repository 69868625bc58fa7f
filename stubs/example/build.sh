#!/bin/sh
# Builds target/example-recording.jar, an unplugged recording to start with java -jar: the
# bootstrap's runnable jar (mvn package) with the example's jnlp/jnlp, the stand-in player.jar
# and vcr.vcr at its root, where UnpluggedBootstrap reads them.
set -e
cd "$(dirname "$0")/../.."
work=target/example
rm -rf "$work"
mkdir -p "$work/classes"
javac --release 8 -d "$work/classes" stubs/example/ExamplePlayer.java
jar cf "$work/player.jar" -C "$work/classes" .
cp target/unplugged-bootstrap.jar target/example-recording.jar
jar uf target/example-recording.jar -C stubs/example jnlp/jnlp -C stubs/example vcr.vcr -C "$work" player.jar
echo "Built target/example-recording.jar"
