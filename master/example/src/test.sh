#!/bin/sh
# functional test: $1 build directory, $2 result directory
java -cp "$1" Hello | tee "$2/hello.out" | grep -q "Hello, Cerberus!"
