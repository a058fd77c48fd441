#!/bin/sh
make "$@"
