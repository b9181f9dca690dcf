-- Chat host for the messaging SDK in runs and tests: domain chat.example, client connections only, on the
-- stand-in's address. Started by the stand-in backend with PROSODY_IP, PROSODY_DATA and PROSODY_MODULES (this
-- directory, which holds mod_chat_record) set.
run_as_root = true
interfaces = { ENV_PROSODY_IP }
c2s_ports = { 5222 }
data_path = ENV_PROSODY_DATA
pidfile = ENV_PROSODY_DATA .. "/prosody.pid"
log = { info = ENV_PROSODY_DATA .. "/prosody.log" }
plugin_paths = { ENV_PROSODY_MODULES }
modules_enabled = { "roster", "legacyauth", "offline", "disco", "ping", "chat_record" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
certificates = ENV_PROSODY_DATA

VirtualHost "chat.example"
