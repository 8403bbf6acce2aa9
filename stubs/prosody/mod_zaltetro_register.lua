-- In-band registration for the library's stand-in server. The library compares Smack's error
-- text exactly, so a taken name is answered with conflict and the legacy code 409, a bad one with
-- bad-request and 400, both without text.
local st = require "util.stanza";
local nodeprep = require "util.encodings".stringprep.nodeprep;
local usermanager = require "core.usermanager";

module:add_feature("jabber:iq:register");

local function error_reply(stanza, condition, code)
	local reply = st.error_reply(stanza, "cancel", condition);
	reply:get_child("error").attr.code = code;
	return reply;
end

module:hook("stanza/iq/jabber:iq:register:query", function(event)
	local session, stanza = event.origin, event.stanza;
	if stanza.attr.type == "get" then
		session.send(st.reply(stanza):query("jabber:iq:register"):tag("username"):up():tag("password"));
		return true;
	end
	local query = stanza.tags[1];
	local username = nodeprep(query:get_child_text("username") or "");
	local password = query:get_child_text("password");
	if not username or username == "" or not password or password == "" then
		session.send(error_reply(stanza, "bad-request", "400"));
	elseif usermanager.user_exists(username, module.host) then
		session.send(error_reply(stanza, "conflict", "409"));
	else
		usermanager.create_user(username, password, module.host);
		session.send(st.reply(stanza));
	end
	return true;
end, 10);
