#!/bin/sh
# build: $1 major and $2 minor version, $3 the build directory (the master and the slave append these)
javac -d "$3" Hello.java
