#!/bin/bash
# Temporary, while the views are written: builds the six bundles from the fragments.
cd "$(dirname "$0")"
for n in en_metric en_imperial it_metric it_imperial es_metric es_imperial; do
  cat */$n.properties > ../src/main/resources/resources/$n.properties 2>/dev/null
done
