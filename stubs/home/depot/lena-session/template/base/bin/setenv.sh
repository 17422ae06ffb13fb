#!/bin/sh
# Placeholder: stands in for the engine's JVM settings.
