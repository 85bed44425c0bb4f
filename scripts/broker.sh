#!/usr/bin/env bash
# Starts Debian's rabbitmq-server (the push broker) on this machine, with the user and password service/MessageService names.
set -eu
if ! rabbitmqctl -q status >/dev/null 2>&1; then rabbitmq-server -detached; fi
for i in $(seq 1 60); do rabbitmqctl -q await_startup >/dev/null 2>&1 && break; sleep 2; done
rabbitmqctl -q await_startup
rabbitmqctl -q add_user mq_client YOUR_PASSWORD 2>/dev/null || rabbitmqctl -q change_password mq_client YOUR_PASSWORD
rabbitmqctl -q set_permissions -p / mq_client '.*' '.*' '.*'
