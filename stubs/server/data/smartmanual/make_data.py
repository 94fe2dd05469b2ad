#!/usr/bin/env python3
"""Makes the Smart Manual data the local server hands out (run from this folder; made by the project):
RX65N/           a small manual database (SQLite) as the Smart Manual queries read it, pdf_info.txt and a tiny PDF;
                 an element of a register array is stored under name and index (PORT0.PDR[1] is PDR1), as the RX
                 register names are looked up;
RL78_G13/        a PDF-based manual: pdf_info.txt, a tiny PDF with bookmarks and its index (CSV)."""
import os
import sqlite3

SQL = """
create table moduleList (module_symbol_name text, module_name text);
create table registerList (module_symbol_name text, register_symbol_name text, register_name text,
  address text, display_data text, mode text);
create table bitList (module_symbol_name text, register_symbol_name text, bit_symbol_name text, bit_name text,
  bit text, function_text text, rwflg text, display_data text, address text, mode text);
create table bitFunction (module_symbol_name text, register_symbol_name text, bit_symbol_name text, bit_name text,
  bit text, function_text text, bit_value text);
create table freeWord (unique_key text, keyword text, title text, summary text, display_data text);
create table databaseProperties (field text, value text);
insert into moduleList values ('CMT0', 'Compare Match Timer 0'), ('CMT1', 'Compare Match Timer 1'),
  ('PORT0', 'I/O Port 0');
insert into registerList values
  ('CMT0', 'CMCR', 'Compare Match Timer Control Register', '0008 8002h',
   '<h1>CMCR</h1><p>Compare Match Timer Control Register. See <a href="about:cmt.html#cks">clock select</a>.</p>', null),
  ('CMT1', 'CMCR', 'Compare Match Timer Control Register', '0008 8008h', 'refer_to CMT0 CMCR', null),
  ('CMT0', 'CMCOR', 'Compare Match Constant Register', '0008 8006h', '<h1>CMCOR</h1><p>Compare match value.</p>', null),
  ('PORT0', 'PODR', 'Port Output Data Register', '0008 C020h', '<h1>PODR</h1><p>Output data of port 0.</p>', null),
  ('PORT0', 'PDR0', 'Port Direction Register 0', '0008 C000h', '<h1>PDR0</h1><p>Direction of port 0 pins 0 to 7.</p>', 'N'),
  ('PORT0', 'PDR1', 'Port Direction Register 1', '0008 C001h', '<h1>PDR1</h1><p>Direction of port 0 pins 8 to 15.</p>', 'N');
insert into bitList values
  ('CMT0', 'CMCR', 'CKS', 'Clock Select', 'b1-b0', '00: PCLK/8\n01: PCLK/32\n10: PCLK/128\n11: PCLK/512', 'R/W',
   '<h2>CKS</h2><p>Clock select bits.</p>', '0008 8002h', null),
  ('CMT0', 'CMCR', 'CMIE', 'Compare Match Interrupt Enable', 'b6', '0: Disabled\n1: Enabled', 'R/W',
   '<h2>CMIE</h2><p>Interrupt enable.</p>', '0008 8002h', null),
  ('CMT1', 'CMCR', 'CKS', 'Clock Select', 'b1-b0', null, 'R/W', 'refer_to CMT0 CMCR CKS', '0008 8008h', null),
  ('PORT0', 'PODR', 'B0', 'Pm0 Output Data Store', 'b0', '0: Low\n1: High', 'R/W', '<h2>B0</h2><p>Output data.</p>',
   '0008 C020h', null);
insert into bitFunction values
  ('CMT0', 'CMCR', 'CKS', 'Clock Select', 'b1-b0', 'PCLK/8', '00'), ('CMT0', 'CMCR', 'CKS', 'Clock Select', 'b1-b0', 'PCLK/32', '01'),
  ('CMT0', 'CMCR', 'CKS', 'Clock Select', 'b1-b0', 'PCLK/128', '10'), ('CMT0', 'CMCR', 'CKS', 'Clock Select', 'b1-b0', 'PCLK/512', '11');
insert into freeWord values
  ('cmt.html', 'compare match timer', 'Compare Match Timer', 'Overview of the compare match timer (CMT).',
   '<h1>Compare Match Timer</h1><p>The compare match timer counts up to the compare match value.</p><p id="cks">CKS selects the clock.</p>'),
  ('port.html', 'i/o port', 'I/O Ports', 'Port registers of the MCU.', '<h1>I/O Ports</h1><p>PODR holds the output data.</p>');
insert into databaseProperties values ('CSS', 'body { font-family: sans-serif; font-size: 11px; } h1 { font-size: 120%; }');
"""


def make_db(path):
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    con.executescript(SQL)
    con.commit()
    con.close()


def make_pdf(path, pages, outline):
    """pages: list of [(x, y, text)]; outline: list of (title, page index, y)."""
    objs = []
    def add(body):
        objs.append(body)
        return len(objs)
    catalog = add(None)
    pages_obj = add(None)
    font = add(b"<< /Type /Font /Subtype /Type1 /BaseFont /DejaVuSans /Encoding /WinAnsiEncoding >>")
    kids = []
    for lines in pages:
        text = b"".join(b"BT /F1 12 Tf %d %d Td (%s) Tj ET\n" % (x, y, t.encode()) for x, y, t in lines)
        content = add(b"<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text))
        kids.append(add(b"<< /Type /Page /Parent %d 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 %d 0 R >> >> "
                        b"/Contents %d 0 R >>" % (pages_obj, font, content)))
    outlines = add(None)
    items = [len(objs) + 1 + i for i in range(len(outline))]
    for i, (title, page, y) in enumerate(outline):
        links = b""
        if i > 0:
            links += b" /Prev %d 0 R" % items[i - 1]
        if i < len(outline) - 1:
            links += b" /Next %d 0 R" % items[i + 1]
        add(b"<< /Title (%s) /Parent %d 0 R /Dest [%d 0 R /XYZ 0 %d 0]%s >>" % (title.encode(), outlines, kids[page], y, links))
    objs[outlines - 1] = b"<< /Type /Outlines /First %d 0 R /Last %d 0 R /Count %d >>" % (items[0], items[-1], len(items))
    objs[pages_obj - 1] = b"<< /Type /Pages /Kids [%s] /Count %d >>" % (b" ".join(b"%d 0 R" % k for k in kids), len(kids))
    objs[catalog - 1] = b"<< /Type /Catalog /Pages %d 0 R /Outlines %d 0 R /PageMode /UseOutlines >>" % (pages_obj, outlines)
    out = bytearray(b"%PDF-1.4\n")
    offsets = []
    for n, body in enumerate(objs, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n%s\nendobj\n" % (n, body)
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    out += b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += b"trailer\n<< /Size %d /Root %d 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, catalog, xref)
    with open(path, "wb") as f:
        f.write(out)


os.makedirs("RX65N", exist_ok=True)
make_db("RX65N/RX65N_en")
with open("RX65N/pdf_info.txt", "w") as f:
    f.write("en = rx65n.pdf\n")
make_pdf("RX65N/rx65n.pdf", [[(72, 780, "RX65N Group User's Manual: Hardware"), (72, 740, "Compare Match Timer (CMT)")]],
         [("1. Compare Match Timer (CMT)", 0, 800)])
os.makedirs("RL78_G13", exist_ok=True)
with open("RL78_G13/pdf_info.txt", "w") as f:
    f.write("en = rl78g13.pdf\n")
make_pdf("RL78_G13/rl78g13.pdf",
         [[(72, 780, "1. Port Functions"), (72, 740, "1.1 Port mode registers (PM0, PM1)"),
           (72, 700, "Figure 1-1 Format of Port mode register (PM0)"), (72, 680, "PM0: Port mode register 0")],
          [(72, 780, "1.2 Port registers (P0, P1)"), (72, 740, "Figure 1-2 Format of Port register (P0)"),
           (72, 720, "P0: Port register 0")]],
         [("1. Port Functions", 0, 800), ("1.1 Port mode registers (PM0, PM1)", 0, 760),
          ("1.2 Port registers (P0, P1)", 1, 800)])
with open("RL78_G13/rl78g13.csv", "w") as f:
    f.write("RL78/G13 User's Manual: Hardware\n"
            "RegisterBit,Bookmark,Caption,NumberOfAppearance,Module,SearchKey,Page,Ycoordinate\n"
            "PM0,\"1.1 Port mode registers (PM0, PM1)\",Figure 1-1 Format of Port mode register (PM0),1,PORT,PM0,0,700\n"
            "P0,\"1.2 Port registers (P0, P1)\",Figure 1-2 Format of Port register (P0),1,PORT,P0,1,740\n"
            "P0,\"1.2 Port registers (P0, P1)\",Figure 1-2 Format of Port register (P0),2,LATCH,P0,1,740\n")
