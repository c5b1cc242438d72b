#!/bin/sh
# performance test: $1 build directory, $2 result directory; prints suite,benchmark,parameter,metric=value
start=$(date +%s%N)
java -cp "$1" Hello > /dev/null || exit 1
end=$(date +%s%N)
echo "example,hello,default,time=$(( (end - start) / 1000000 ))"
