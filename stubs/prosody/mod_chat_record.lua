-- Chat host module for runs and tests: appends each chat message with a body that passes the host (id,
-- sender and receiver names, body, the SDK's message properties, the time in ms) as a JSON line to
-- messages.jsonl in the data directory. The stand-in backend answers the SDK's chat history from it.
local json = require "util.json";
local jid = require "util.jid";
local now = require "util.time".now;
local path = prosody.paths.data .. "/messages.jsonl";

local function record(event)
	local stanza = event.stanza;
	local body = stanza:get_child_text("body");
	if not body then
		return;
	end
	local entry = { id = stanza.attr.id, from = jid.node(stanza.attr.from), to = jid.node(stanza.attr.to),
		body = body, at = math.floor(now() * 1000) };
	local properties = stanza:get_child("properties", "http://www.jivesoftware.com/xmlns/xmpp/properties");
	for property in (properties or stanza):childtags("property") do
		entry[property:get_child_text("name")] = property:get_child_text("value");
	end
	local file = io.open(path, "a");
	file:write(json.encode(entry), "\n");
	file:close();
end

module:hook("message/bare", record, 1);
module:hook("message/full", record, 1);
