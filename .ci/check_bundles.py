"""Asks the started workbench's OSGi console for the project's and the stand-ins' bundles, starts each one
(lazy ones too, so that their activation runs) and fails when one is not ACTIVE or the log shows an error of one."""
import re, socket, sys, time

port, log = int(sys.argv[1]), sys.argv[2]
OURS = re.compile(r'^(com\.velrator\.tools|stubs)\.')


def console(cmd):
    """One command over the telnet console (it waits for the terminal-type answer before its prompt)."""
    with socket.create_connection(('localhost', port), timeout=30) as s:
        s.settimeout(5)
        s.recv(100)
        s.sendall(b'\xff\xfd\x01\xff\xfd\x03\xff\xfc\x1f\xff\xfb\x18')
        s.recv(100)
        s.sendall(b'\xff\xfa\x18\x00VT100\xff\xf0')
        out = b''
        while not out.endswith(b'g! '):
            out += s.recv(65536)
        out = b''
        s.sendall(cmd.encode() + b'\r\n')
        while not out.endswith(b'g! '):
            out += s.recv(65536)
        s.sendall(b'disconnect\r\ny\r\n')
    return out.decode('utf-8', 'replace').replace('\r', '')


def bundles():
    rows = {}
    for line in console('ss').splitlines():
        m = re.match(r'^(\d+)\s+(\S+)\s+([^_\s]+)_\S+$', line.strip())
        if m and OURS.match(m.group(3)):
            rows[m.group(3)] = (m.group(1), m.group(2))
    return rows


deadline = time.time() + 240
while True:
    try:
        first = bundles()
        if first:
            break
    except OSError:
        pass
    if time.time() > deadline:
        print(open(log).read()[-5000:])
        sys.exit('workbench: no OSGi console answered')
    time.sleep(3)
time.sleep(15)  # the workbench window comes up; early jobs run
for name, (bid, state) in sorted(first.items()):
    if state != 'ACTIVE':
        console('start ' + bid)
time.sleep(5)
final = bundles()
text = open(log).read()
bad = []
for name, (bid, state) in sorted(final.items()):
    print(f'{bid:>4} {state:<10} {name}')
    if state != 'ACTIVE' and not (state == 'RESOLVED' and 'Fragment-Host' in console('headers ' + bid)):
        bad.append(name)
for m in re.finditer(r'^!ENTRY (\S+) 4 .*$', text, re.M):
    if OURS.match(m.group(1)):
        bad.append(m.group(1) + ' logged an error')
try:
    console('close')
except OSError:
    pass
if bad:
    print(text[-20000:])
    sys.exit('bundles not started: ' + ', '.join(sorted(set(bad))))
print(f'workbench: {len(final)} project and stand-in bundles active')
