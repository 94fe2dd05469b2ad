#!/usr/bin/env bash
# Builds what is needed and starts the Eclipse IDE workbench with every bundle of the build and the stand-ins.
#   bash launch/start.sh [--no-build] [extra arguments of the Eclipse launcher]
# Environment: DISPLAY (else Xvfb is started on :${XVFB:-77}), WORKSPACE (default launch/target/workspace),
# CONSOLE_PORT (an OSGi console on this port of localhost), SERVER_PORT (local replacement server, 18080),
# BUILD_ROOT (a private build folder, for several builds side by side: mvn -Dbuild.root=$BUILD_ROOT/<artifactId>).
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n1)}
if [ -n "${BUILD_ROOT:-}" ]; then out=$BUILD_ROOT/launch; server_classes=$BUILD_ROOT/stubs.server/classes
else out=$top/launch/target; server_classes=$top/stubs/server/target/classes; fi
bundles=$out/bundles
run=$out/run
if [ "${1:-}" = "--no-build" ]; then shift; else
  rm -rf "$bundles"
  (cd "$top" && mvn -B -q -DskipTests ${BUILD_ROOT:+"-Dbuild.root=$BUILD_ROOT/\${project.artifactId}"} package)
fi
rm -rf "$run"; mkdir -p "$run/configuration"

# batik's CSS jars are no OSGi bundles: one bundle org.apache.batik.css holds them (the workbench's CSS bundle requires it)
python3 - "$bundles" "$run/org.apache.batik.css.jar" <<'PY'
import glob, sys, zipfile
src, out = sys.argv[1], sys.argv[2]
entries, pkgs = {}, set()
for j in sorted(glob.glob(src + '/batik-*.jar') + glob.glob(src + '/xmlgraphics-commons-*.jar')):
    with zipfile.ZipFile(j) as z:
        for n in z.namelist():
            if not n.startswith('META-INF/') and not n.endswith('/') and n not in entries:
                entries[n] = z.read(n)
                if n.endswith('.class'):
                    pkgs.add(n.rsplit('/', 1)[0].replace('/', '.'))
mf = ('Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\n'
      'Bundle-Version: 1.19.0\nDynamicImport-Package: *\nExport-Package: '
      + ',\n '.join(p + ';version="1.19.0"' for p in sorted(pkgs)) + '\n')
with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
    z.writestr('META-INF/MANIFEST.MF', mf)
    for n, d in entries.items():
        z.writestr(n, d)
PY
list="reference:file:$run/org.apache.batik.css.jar"
for j in "$bundles"/*.jar; do
  name=$(basename "$j")
  case "$name" in org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue ;; esac
  unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -c "^Bundle-SymbolicName" >/dev/null || continue
  case "$name" in
    org.eclipse.equinox.common-*) list="$list,reference:file:$j@2:start" ;;
    org.apache.felix.scr-*) list="$list,reference:file:$j@1:start" ;;
    org.eclipse.equinox.event-*) list="$list,reference:file:$j@2:start" ;;
    org.eclipse.core.runtime-*|org.eclipse.equinox.console-*|org.apache.felix.gogo.*) list="$list,reference:file:$j@start" ;;
    *) list="$list,reference:file:$j" ;;
  esac
done
cat > "$run/configuration/config.ini" <<INI
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
org.osgi.framework.system.packages.extra=javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input,org.w3c.css.sac;version="1.3.0",org.w3c.css.sac.helpers;version="1.3.0"
osgi.parentClassloader=app
osgi.framework=file:$bundles/$(cd "$bundles" && ls org.eclipse.osgi-[0-9]*.jar)
osgi.frameworkParentClassloader=app
INI
# settings of the plug-ins (URLs of the web services point at the local replacement server of stubs/server)
server=http://127.0.0.1:${SERVER_PORT:-18080}
sed -e "s#@SERVER@#$server#g" -e "s#@TOP@#$top#g" "$top/launch/settings.ini" >> "$run/configuration/config.ini"
[ -n "${CONSOLE_PORT:-}" ] && echo "osgi.console=localhost:$CONSOLE_PORT" >> "$run/configuration/config.ini"

# the workbench's secure storage has its own file and a master password kept beside it (no password prompt)
[ -f "$out/secure_password" ] || (umask 077; head -c 24 /dev/urandom | base64 > "$out/secure_password")
if ! (exec 3<>/dev/tcp/127.0.0.1/${SERVER_PORT:-18080}) 2>/dev/null; then
  "$JAVA_HOME/bin/java" -cp "$server_classes" stubs.server.LocalServer "${SERVER_PORT:-18080}" "$top/stubs/server/data" &
fi
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :${XVFB:-77} -screen 0 1280x900x24 >/dev/null 2>&1 &
  export DISPLAY=:${XVFB:-77}
  # the workbench ends when it finds no display: wait for the server's socket
  for _ in $(seq 100); do [ -S /tmp/.X11-unix/X${XVFB:-77} ] && break; sleep 0.1; done
fi
# the launcher's Main stops the framework when the workbench ends and exits with its exit code; File > Restart
# ends with 23 or 24 (relaunch), on which the workbench is started again
rc=23
while [ $rc = 23 ] || [ $rc = 24 ]; do
  rc=0
  "$JAVA_HOME/bin/java" ${JAVA_OPTS:-} \
    -cp "$bundles/$(cd "$bundles" && ls org.eclipse.equinox.launcher-*.jar):$bundles/$(cd "$bundles" && ls xml-apis-ext-*.jar)" \
    org.eclipse.equinox.launcher.Main -configuration "file:$run/configuration" \
    -data "${WORKSPACE:-$out/workspace}" -consoleLog -clean \
    -eclipse.keyring "$out/secure_storage" -eclipse.password "$out/secure_password" "$@" || rc=$?
done
kill $(jobs -p) 2>/dev/null || true
exit $rc
