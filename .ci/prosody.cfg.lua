-- The chat server for the app's tests and local runs (Debian's prosody 0.12): one virtual host, chat.example,
-- client connections on 127.0.0.1:5222 without TLS, PLAIN log-in and in-band registration; no s2s.
-- Start it as the prosody user: runuser -u prosody -- prosody --config .ci/prosody.cfg.lua
data_path = "/tmp/prosody-data"
pidfile = "/tmp/prosody-data/prosody.pid"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping" }
modules_disabled = { "s2s" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
authentication = "internal_hashed"
storage = "internal"

certificates = "/tmp/prosody-data"
log = { info = "/tmp/prosody-data/prosody.log" }

VirtualHost "chat.example"
