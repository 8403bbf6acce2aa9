-- Stand-in for the customer-service server's own services, loaded on each of its subdomains:
-- workgroup (agents, sessions, chat), robot, faq, menu, validate and tag. Every answer is
-- computed from the request and workgroups.json; state is kept in memory.
local st = require "util.stanza";
local json = require "util.json";
local jid = require "util.jid";
local uuid = require "util.uuid".generate;
local usermanager = require "core.usermanager";

local WG = "http://jabber.org/protocol/workgroup";
local namespaces = { workgroup = WG, robot = WG.."#robot", faq = WG.."#faq", menu = WG.."#menu",
	validate = "http://jabber.org/protocol/validate", tag = WG.."#tag" };
local service, domain = module.host:match("^([^.]+)%.(.+)$");
local xmlns = namespaces[service];

local file = assert(io.open(module:get_option_path("zaltetro_data")));
local workgroups = json.decode(file:read("*a")).workgroups;
file:close();

-- A message carrying one extension whose fields are child elements.
local function notify(to, from, name, fields)
	local message = st.message({ from = from, to = to }):tag(name, { xmlns = xmlns });
	for key, value in pairs(fields) do
		message:text_tag(key, tostring(value));
	end
	module:send(message);
end

local function agent_name(wg, from)
	local node, host = jid.split(from);
	for _, agent in ipairs(wg.agents) do
		if agent.name == node and host == domain then
			return node;
		end
	end
end

---------------------------------------------------------------- workgroup@workgroup.<domain>

local available = {}; -- workgroup -> { [agent full jid] = agent name }
local sessions = {}; -- session id -> { workgroup, visitor, nickname, agent, agentname }
local waiting = {}; -- workgroup -> { [visitor bare jid] = true }

-- The session a request names by id or thread, else the one of its sender with that workgroup.
local function session_of(from, to, id)
	if id and sessions[id] then
		return id, sessions[id];
	end
	local name, bare = jid.split(to), jid.bare(from);
	for sid, session in pairs(sessions) do
		if session.workgroup == name and (jid.bare(session.visitor) == bare or jid.bare(session.agent) == bare) then
			return sid, session;
		end
	end
end

local function count(set)
	local n = 0;
	for _ in pairs(set) do n = n + 1; end
	return n;
end

local requests = {};

requests["online-status"] = function(stanza, request, name)
	notify(stanza.attr.from, stanza.attr.to, "online-status", { result = next(available[name] or {}) ~= nil });
end

requests["join-chat-session"] = function(stanza, request, name)
	local visitor, wgjid = stanza.attr.from, stanza.attr.to;
	local agent, agentname = next(available[name] or {});
	waiting[name] = waiting[name] or {};
	if not agent then
		waiting[name][jid.bare(visitor)] = true;
		local position = count(waiting[name]);
		notify(visitor, wgjid, "no-agent-available", {});
		notify(visitor, wgjid, "queue-status", { position = position, time = position * 60 });
		return;
	end
	waiting[name][jid.bare(visitor)] = nil;
	local id = uuid();
	local nickname = request.attr.subject or jid.split(visitor);
	sessions[id] = { workgroup = name, visitor = visitor, nickname = nickname, agent = agent, agentname = agentname };
	notify(visitor, wgjid, "join-chat-session-response", { agent = agentname, sessionid = id });
	notify(visitor, wgjid, "accept-chat-session", { agent = agentname });
	module:send(st.iq({ type = "set", id = uuid(), from = wgjid, to = visitor })
		:tag("msgpreknow", { xmlns = WG, agentjid = jid.bare(agent) }));
	module:send(st.message({ from = wgjid, to = agent, type = "chat" }, nickname.." joined"):text_tag("thread", id));
end

-- A visitor leaving is told to the agent; an agent leaving is told to the visitor.
requests["leave-chat-session"] = function(stanza, request, name, wg)
	local id, session = session_of(stanza.attr.from, stanza.attr.to, stanza.attr.id);
	if not session then return; end
	sessions[id] = nil;
	if agent_name(wg, stanza.attr.from) then
		notify(session.visitor, stanza.attr.to, "agent-quit", { agent = session.agentname });
	else
		module:send(st.message({ from = stanza.attr.to, to = session.agent, type = "chat" }, session.nickname.." left"):text_tag("thread", id));
	end
end

-- A visitor closing is asked to rate the agent; an agent closing tells the visitor.
requests["close-chat-session"] = function(stanza, request, name, wg)
	local id, session = session_of(stanza.attr.from, stanza.attr.to, stanza.attr.id);
	if not session then return; end
	sessions[id] = nil;
	if agent_name(wg, stanza.attr.from) then
		notify(session.visitor, stanza.attr.to, "close-session", { agent = session.agentname });
	else
		notify(session.visitor, stanza.attr.to, "request-rate", { agent = session.agentname });
	end
end

-- The visitor's receipts and ratings go to the agent they concern.
requests["message-ack-agent"] = function(stanza, request)
	local _, session = session_of(stanza.attr.from, stanza.attr.to);
	if session then
		notify(session.agent, stanza.attr.to, "message-ack", { agent = session.agentname, msgpacketid = request.attr.msgpacketid });
	end
end

requests["rate2"] = function(stanza, request)
	notify(request.attr.jid, stanza.attr.to, "rate2", { rate = request.attr.rate, comment = request.attr.comment });
end

requests["rate5"] = function(stanza, request)
	notify(request.attr.agentname.."@"..domain, stanza.attr.to, "rate5", { sessionid = request.attr.sessionid,
		nickname = request.attr.nickname, rate = request.attr.rate, comment = request.attr.comment });
end

requests["msgpreknowback"] = function(stanza, request)
	module:send(st.message({ from = stanza.attr.to, to = request.attr.agentjid, type = "chat" }, request.attr.content));
end

if service == "workgroup" then
	module:hook_global("server-started", function()
		for _, wg in pairs(workgroups) do
			for _, agent in ipairs(wg.agents) do
				if not usermanager.user_exists(agent.name, domain) then
					usermanager.create_user(agent.name, agent.password, domain);
				end
			end
		end
	end);

	module:hook("iq/bare", function(event)
		local stanza = event.stanza;
		if stanza.attr.type ~= "get" and stanza.attr.type ~= "set" then return true; end
		local name = jid.split(stanza.attr.to);
		local request = stanza.tags[1];
		local handler = workgroups[name] and request.attr.xmlns == WG and requests[request.name];
		if not handler then
			module:send(st.error_reply(stanza, "cancel", "service-unavailable"));
			return true;
		end
		module:send(st.reply(stanza));
		handler(stanza, request, name, workgroups[name]);
		return true;
	end);

	-- An agent is a listed account that has sent available presence to the workgroup's JID.
	module:hook("presence/bare", function(event)
		local stanza = event.stanza;
		local name = jid.split(stanza.attr.to);
		local agent = workgroups[name] and agent_name(workgroups[name], stanza.attr.from);
		if not agent then return true; end
		available[name] = available[name] or {};
		if stanza.attr.type == "unavailable" then
			available[name][stanza.attr.from] = nil;
			for id, session in pairs(sessions) do
				if session.agent == stanza.attr.from then
					sessions[id] = nil;
					notify(session.visitor, stanza.attr.to, "agent-offline", { agent = agent });
				end
			end
		elseif not stanza.attr.type then
			available[name][stanza.attr.from] = agent;
		end
		return true;
	end);

	-- Chat: a visitor's message goes to the session's agent, an agent's to its visitor.
	module:hook("message/bare", function(event)
		local stanza = event.stanza;
		local name = jid.split(stanza.attr.to);
		local body = stanza:get_child_text("body");
		if not workgroups[name] or not body then return true; end
		local from, wgjid = stanza.attr.from, stanza.attr.to;
		local id, session = session_of(from, wgjid, stanza:get_child_text("thread"));
		if not session then
			notify(from, wgjid, "no-agent-available", {});
		elseif agent_name(workgroups[name], from) then
			module:send(st.message({ from = wgjid, to = session.visitor, type = "chat", id = uuid() })
				:text_tag("subject", session.agentname):text_tag("body", body):text_tag("thread", id));
		else
			module:send(st.message({ from = wgjid, to = session.agent, type = "chat" })
				:text_tag("subject", session.nickname):text_tag("body", body):text_tag("thread", id));
			notify(from, wgjid, "message-ack", { agent = session.agentname, msgpacketid = stanza.attr.id });
		end
		return true;
	end);
end

---------------------------------------------------------------- robot, faq, menu, validate, tag

local function with_questions(reply, questions)
	for _, question in ipairs(questions) do
		reply:tag("item", { id = question.id, question = question.question }):up();
	end
	return reply;
end

-- The ASCII words and the CJK characters of a text.
local function words(text)
	local set = {};
	for word in text:lower():gmatch("%w+") do set[word] = true; end
	for char in text:gmatch("[\xE4-\xE9][\x80-\xBF][\x80-\xBF]") do set[char] = true; end
	return set;
end

local host_requests = {};

host_requests["robot-join-chat"] = function(stanza, request, wg)
	return with_questions(st.reply(stanza):tag("robot-join-chat", { xmlns = xmlns,
		workgroupname = request.attr.workgroupname, welcometext = wg and wg.welcome or "" }), wg and wg.questions or {});
end

-- The answer to the question asked, and the workgroup's other questions.
host_requests["robot-query-answer"] = function(stanza, request, wg)
	local answer, others = "", {};
	for _, question in ipairs(wg and wg.questions or {}) do
		if question.id == request.attr.questionid then
			answer = question.answer;
		else
			others[#others + 1] = question;
		end
	end
	return with_questions(st.reply(stanza):tag("robot-query-answer", { xmlns = xmlns, workgroupname = request.attr.workgroupname,
		questionid = request.attr.questionid, answertext = answer }), others);
end

-- The question sharing most words with the message, or every question when none shares one.
host_requests["robot-query-answer-bymsg"] = function(stanza, request, wg)
	local questions = wg and wg.questions or {};
	local sent, best, best_score = words(request.attr.msg or ""), nil, 0;
	for _, question in ipairs(questions) do
		local score = 0;
		for word in pairs(words(question.question)) do
			if sent[word] then score = score + 1; end
		end
		if score > best_score then best, best_score = question, score; end
	end
	return with_questions(st.reply(stanza):tag("robot-query-answer-bymsg", { xmlns = xmlns,
		workgroupname = request.attr.workgroupname, answertext = best and best.answer or "" }), best and { best } or questions);
end

host_requests["robot-rate-answer"] = function(stanza, request)
	module:log("info", "%s rated answer %s of %s: %s", stanza.attr.from, tostring(request.attr.questionid),
		tostring(request.attr.workgroupname), tostring(request.attr.rate));
end

host_requests["faq"] = function(stanza, request, wg)
	for _, section in ipairs(wg and wg.faq or {}) do
		notify(stanza.attr.from, module.host, "faq", { id = section.id, content = section.content });
	end
end

host_requests["faq-items"] = function(stanza, request)
	for _, wg in pairs(workgroups) do
		for _, section in ipairs(wg.faq or {}) do
			if section.id == request.attr.sectionid then
				for _, item in ipairs(section.items) do
					notify(stanza.attr.from, module.host, "faq-items", { id = item.id, question = item.question, answer = item.answer });
				end
			end
		end
	end
end

host_requests["request-menu"] = function(stanza, request, wg)
	local menu = wg and wg.menu or {};
	if #menu == 0 then
		notify(stanza.attr.from, module.host, "menu", { none = "true" });
	end
	for _, entry in ipairs(menu) do
		notify(stanza.attr.from, module.host, "menu", { label = entry.label, url = entry.url });
	end
end

-- The app-key check is a licence check: this stand-in refuses every key.
host_requests["validate"] = function(stanza)
	notify(stanza.attr.from, module.host, "validate", { result = "false" });
end

local tags = {}; -- user bare jid -> { tag name = value }
local tag_names = { "nickname", "sex", "language", "city", "province", "country", "other" };

host_requests["update-user-tag"] = function(stanza, request)
	local user = jid.bare(stanza.attr.from);
	tags[user] = tags[user] or {};
	for _, name in ipairs(tag_names) do
		tags[user][name] = request.attr[name] or tags[user][name];
	end
	notify(stanza.attr.from, module.host, "query-user-tag", tags[user]);
end

host_requests["query-user-tag2"] = function(stanza)
	return st.reply(stanza):tag("query-user-tag2", { xmlns = xmlns }):tag("item", tags[jid.bare(stanza.attr.from)] or {});
end

module:hook("iq/host", function(event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "get" and stanza.attr.type ~= "set" then return true; end
	local request = stanza.tags[1];
	local handler = request.attr.xmlns == xmlns and host_requests[request.name];
	if not handler then
		module:send(st.error_reply(stanza, "cancel", "service-unavailable"));
		return true;
	end
	module:send(handler(stanza, request, workgroups[request.attr.workgroupname or ""]) or st.reply(stanza));
	return true;
end);
