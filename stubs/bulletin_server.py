#!/usr/bin/env python3
"""Stand-in for the bulletin (news) server, which can't be had here.

Serves the newest bulletin of a folder at /bulletin. A bulletin is a file named <sequence>.html
(e.g. 3.html); the answer is its sequence number on the first line, then the file's text, which
is what Bulletin.java reads and compares with the sequence it saw last. No file gives 404.

    python3 stubs/bulletin_server.py FOLDER [PORT]     (PORT 0 picks a free one; default 8765)

It listens on 127.0.0.1 only and prints the port it took on its first line.
"""
import http.server
import os
import sys


def newest(folder):
    seqs = [int(n[:-5]) for n in os.listdir(folder) if n.endswith('.html') and n[:-5].isdigit()]
    return max(seqs) if seqs else None


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        seq = newest(self.server.folder) if self.path.split('?')[0] == '/bulletin' else None
        if seq is None:
            self.send_error(404)
            return
        with open(os.path.join(self.server.folder, '%d.html' % seq), 'rb') as f:
            body = ('%d\n' % seq).encode() + f.read()
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    folder = sys.argv[1]
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8765
    server = http.server.HTTPServer(('127.0.0.1', port), Handler)
    server.folder = folder
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
