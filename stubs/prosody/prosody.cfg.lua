-- Stand-in for the customer-service XMPP server that the library (002_lib) talks to.
-- Debian's prosody does the XMPP core (accounts, login, routing) on support.example:5222;
-- mod_zaltetro_register answers in-band registration, mod_zaltetro_workgroup answers the
-- workgroup, robot, FAQ, menu, validate and tag services from workgroups.json.
-- Started by stubs/start; everything it keeps lives in memory.

local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$")
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
pidfile = "/tmp/zaltetro-prosody.pid"
log = { info = "/tmp/zaltetro-prosody.log" }
plugin_paths = { here }
data_path = here
certificates = here
storage = "memory"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
zaltetro_data = "workgroups.json"

modules_enabled = { "roster", "saslauth", "disco", "ping", "offline", "zaltetro_register" }
modules_disabled = { "s2s", "tls" }

VirtualHost "support.example"

Component "workgroup.support.example" "zaltetro_workgroup"
Component "robot.support.example" "zaltetro_workgroup"
Component "faq.support.example" "zaltetro_workgroup"
Component "menu.support.example" "zaltetro_workgroup"
Component "validate.support.example" "zaltetro_workgroup"
Component "tag.support.example" "zaltetro_workgroup"
