#!/bin/sh
# performance test: $1 build directory, $2 result directory; prints suite,benchmark,parameter,run=<result>
# and leaves the run's log (suite=, benchmark=, parameters=) and its metrics (metric=value) in $2
start=$(date +%s%N)
java -cp "$1" Hello > /dev/null || { echo "example,hello,<default>,run=failed"; exit 1; }
end=$(date +%s%N)
printf 'suite=example\nbenchmark=hello\nparameters=\n' > "$2/hello.log"
echo "time=$(( (end - start) / 1000000 ))" > "$2/hello.result.best"
echo "example,hello,<default>,run=succeeded"
