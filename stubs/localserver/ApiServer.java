package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Working replacement for the app's API server (stand-in; the real service is not here): an HTTPS
 * server on localhost that serves POST /api/&lt;endpoint&gt; for every request the app sends, and
 * answers from users, teams, memberships, invitations, projects, messages and avatars that it keeps
 * in memory. It also issues the sign-in tokens (POST /auth/token, asked by the sign-in stand-in),
 * writes what it would e-mail into an {@link Outbox}, serves the links those mails carry, and runs
 * the avatar {@link UploadBucket}. A new lead's team starts a trial; when the trial or a paid
 * period ends, writes answer 779 until a purchase is recorded. Its key store is the JVM's trust
 * store (javax.net.ssl.trustStore), so the app trusts it without changes to its own TLS code.
 */
public final class ApiServer {

    static final int TRIAL_DAYS = 14;
    static final int PAID_DAYS = 30;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String APP_LINKS = "https://applinks.example/link/";
    private static final String UPLOAD_ACCESS_KEY = "local-upload-key";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String[] TABLES = {"avatars", "invitations", "issues", "messages", "teams", "userIssues", "userTeams", "users"};
    /** Action names by message type, as the app's MessageType sends them. */
    private static final Map<String, Integer> ACTIONS = new HashMap<String, Integer>();
    static {
        String[] names = {"update", "1", "acknowledgeUpdate", "2", "requestUpdate", "3", "commentOnUpdate", "4",
                "acknowledgeFeedback", "5", "requestArchive", "7", "acknowledgeArchive", "8", "rename", "10", "create", "11",
                "requestUnarchive", "12", "acknowledgeUnarchive", "13", "dueDate", "14", "acknowledgeUpdateTm", "16",
                "suggest", "100", "description", "101", "acceptSuggestion", "102", "archiveSuggestion", "103"};
        for (int i = 0; i < names.length; i += 2) {
            ACTIONS.put(names[i], Integer.valueOf(names[i + 1]));
            ACTIONS.put(names[i + 1], Integer.valueOf(names[i + 1]));
        }
    }

    private final HttpsServer _server;
    private final UploadBucket _bucket;
    private final Outbox _outbox;
    private final byte[] _uploadSecret = UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII);
    private final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    private final Map<String, List<ObjectNode>> _tables = new HashMap<String, List<ObjectNode>>();
    private final Map<String, Integer> _lastIds = new HashMap<String, Integer>();
    /** Server-side state that no delta carries, by hashId. */
    private final Map<String, String> _passwords = new HashMap<String, String>();
    private final Map<String, String> _tokens = new HashMap<String, String>();
    private final Map<String, String> _resetTokens = new HashMap<String, String>();
    private final Map<String, String> _deviceTokens = new HashMap<String, String>();
    private final Map<String, Long> _trialStarts = new HashMap<String, Long>();
    private final Map<String, Long> _paidUntil = new HashMap<String, Long>();
    /** Participations that sharing added, by the member whose sharing added them. */
    private final Map<String, String> _sharedBy = new HashMap<String, String>();
    /** The hashIds each user's app already holds, so a narrowed delta still brings what became visible. */
    private final Map<String, Set<String>> _sent = new HashMap<String, Set<String>>();
    /** What the app reported through secure/logerr, oldest first. */
    private final List<JsonNode> _errorLog = new ArrayList<JsonNode>();
    private long _clockOffset;
    private long _lastMillis;

    private ApiServer(File dataFolder) throws Exception {
        _dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String table : TABLES) {
            _tables.put(table, new ArrayList<ObjectNode>());
        }
        SSLContext sslContext = localSslContext();
        _outbox = new Outbox(new File(dataFolder, "outbox"));
        _bucket = new UploadBucket(sslContext, new File(dataFolder, "bucket"), fields -> isUploadAllowed(fields));
        _server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        _server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        _server.setExecutor(Executors.newCachedThreadPool());
        _server.createContext("/", this::handle);
        _server.start();
    }

    /**
     * Starts the server, its bucket and its outbox, keeping files under dataFolder.
     */
    public static ApiServer start(File dataFolder) throws Exception {
        return new ApiServer(dataFolder);
    }

    public void stop() throws IOException {
        _server.stop(0);
        _bucket.close();
    }

    /** The address that the app's API setting takes, ending in "/api/". */
    public String getApiUrl() {
        return getBaseUrl() + "api/";
    }

    /** The address that the sign-in stand-in's setting takes. */
    public String getBaseUrl() {
        return "https://localhost:" + _server.getAddress().getPort() + "/";
    }

    public UploadBucket getBucket() {
        return _bucket;
    }

    public Outbox getOutbox() {
        return _outbox;
    }

    public synchronized List<JsonNode> getErrorLog() {
        return new ArrayList<JsonNode>(_errorLog);
    }

    /** The device token that the user's app saved, to which the user's pushes go; null without one. */
    public synchronized String getDeviceToken(String userHashId) {
        return _deviceTokens.get(userHashId);
    }

    /** Moves the server's clock forward, as the passing of time would. */
    public synchronized void moveClock(long millis) {
        _clockOffset += millis;
    }

    private static SSLContext localSslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        return sslContext;
    }

    // ---------------------------------------------------------------------------------------------
    // Transport
    // ---------------------------------------------------------------------------------------------

    /** A failed request: the error code and description that the reply carries. */
    private static final class Failure extends Exception {
        final int _errorCode;
        final boolean _readOnly;

        Failure(int errorCode, String description) {
            this(errorCode, description, false);
        }

        Failure(int errorCode, String description, boolean readOnly) {
            super(description);
            _errorCode = errorCode;
            _readOnly = readOnly;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] requestBody = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/mail/")) {
                handleMailLink(exchange, path, new String(requestBody, StandardCharsets.UTF_8));
                return;
            }
            ObjectNode reply = MAPPER.createObjectNode();
            try {
                JsonNode body = requestBody.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(requestBody);
                JsonNode responseBody;
                synchronized (this) {
                    if (path.equals("/auth/token")) {
                        responseBody = signIn(body);
                    } else if (path.startsWith("/api/")) {
                        String endpoint = path.substring("/api/".length());
                        ObjectNode user = endpoint.startsWith("secure/") ? authorizedUser(exchange) : null;
                        responseBody = call(endpoint, user, body, exchange.getRequestHeaders().getFirst("If-Modified-Since"));
                    } else {
                        throw new Failure(601, "no such endpoint");
                    }
                }
                reply.put("success", true);
                reply.put("errorCode", 0);
                if (responseBody != null) {
                    reply.set("responseBody", responseBody);
                }
            } catch (Failure failure) {
                reply.put("success", false);
                reply.put("errorCode", failure._errorCode);
                if (failure._readOnly) {
                    ObjectNode description = reply.putObject("description");
                    description.put("message", failure.getMessage());
                    description.put("htmlMessage", "<p>" + failure.getMessage() + "</p>");
                } else {
                    reply.put("description", failure.getMessage());
                }
            }
            send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(reply));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private ObjectNode authorizedUser(HttpExchange exchange) throws Failure {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String userHashId = authorization != null && authorization.startsWith("Bearer ")
                ? _tokens.get(authorization.substring("Bearer ".length())) : null;
        if (userHashId == null) {
            throw new Failure(401, "Please log in again.");
        }
        return byHashId("users", userHashId);
    }

    /**
     * The sign-in service's check: the password that sign-up stored (or a change set) gives a
     * token that the API then accepts.
     */
    private JsonNode signIn(JsonNode body) throws Failure {
        ObjectNode user = findOne("users", "email", normalizedEmail(text(body, "email")));
        if (user == null || !text(body, "password").equals(_passwords.get(hashId(user)))) {
            throw new Failure(700, "Wrong e-mail or password.");
        }
        String token = UUID.randomUUID().toString();
        _tokens.put(token, hashId(user));
        ObjectNode result = MAPPER.createObjectNode();
        result.put("accessToken", UUID.randomUUID().toString());
        result.put("idToken", token);
        return result;
    }

    private JsonNode call(String endpoint, ObjectNode user, JsonNode body, String ifModifiedSince) throws Failure, IOException {
        switch (endpoint) {
            case "secure/data/delta/global": return globalDelta(user, ifModifiedSince);
            case "secure/issue/action": return issueAction(user, body);
            case "secure/issue/create": return createIssue(user, body, false);
            case "secure/issue/createpersonal": return createIssue(user, body, true);
            case "secure/issue/suggest": return suggestIssue(user, body);
            case "secure/issue/getparticipants": return participants(user, body);
            case "secure/issue/addteammembers": return addTeamMembers(user, body);
            case "secure/issue/share": return shareIssue(user, body);
            case "secure/invitation/invite": return invite(user, body);
            case "secure/invitation/resend": return resendInvitation(user, body);
            case "secure/invitation/cancel": return cancelInvitation(user, body);
            case "secure/invitation/accept": return acceptInvitation(user, text(body, "code"), "yes".equals(text(body, "shared")));
            case "secure/invitation/checksharedtm": return checkSharedTeamMember(body);
            case "user/checkinvitationcode": return checkInvitationCode(body);
            case "invitation/find": return findInvitation(body);
            case "secure/team/removeteammember": return setMembershipRemoved(user, body, true);
            case "secure/team/restoreteammember": return setMembershipRemoved(user, body, false);
            case "secure/team/showpersonalprojects": return showPersonalProjects(user, body);
            case "secure/team/saveteamremindersettings": return saveReminderSettings(user, body);
            case "secure/user/savesettings": return saveSettings(user, body);
            case "avatar/uploadpolicy": return uploadPolicy();
            case "secure/user/devicetoken": _deviceTokens.put(hashId(user), text(body, "deviceToken")); return null;
            case "secure/user/sawprompt": return sawPrompt(user, body);
            case "secure/user/maketeamlead": return makeTeamLead(user);
            case "secure/user/canchangepassword": return null;
            case "secure/user/changepassword": return changePassword(user, body);
            case "secure/user/resendverificationemail": return resendVerification(user, body);
            case "secure/user/emailreport": return emailReport(user);
            case "secure/user/shareprojects": return shareProjects(user, true);
            case "secure/user/unshareprojects": return shareProjects(user, false);
            case "user/checkemail": return checkEmail(body);
            case "user/signup": return signUp(body);
            case "user/requestresetpassword": return requestPasswordReset(body);
            case "secure/subscription/userdetails": return subscriptionDetails(user);
            case "secure/subscription/recordandroidpurchase": return recordPurchase(user, body);
            case "secure/logerr": _errorLog.add(body); return null;
            case "secure/logact": return null;
            default: throw new Failure(601, "Unknown endpoint " + endpoint);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Rows
    // ---------------------------------------------------------------------------------------------

    synchronized String now() {
        long millis = Math.max(System.currentTimeMillis() + _clockOffset, _lastMillis + 1);
        _lastMillis = millis;
        return _dateFormat.format(new Date(millis));
    }

    private long nowMillis() {
        return System.currentTimeMillis() + _clockOffset;
    }

    private ObjectNode insert(String table) {
        int id = _lastIds.merge(table, 1, Integer::sum);
        ObjectNode row = MAPPER.createObjectNode();
        row.put("id", id);
        row.put("hashId", table.substring(0, 2) + id + "-" + UUID.randomUUID().toString().substring(0, 8));
        String now = now();
        row.put("createdAt", now);
        row.put("updatedAt", now);
        _tables.get(table).add(row);
        return row;
    }

    private void touch(ObjectNode row) {
        row.put("updatedAt", now());
    }

    private static String hashId(JsonNode row) {
        return row.get("hashId").asText();
    }

    private static int id(JsonNode row) {
        return row.get("id").asInt();
    }

    /** A text field, or null when it is absent or null. */
    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String normalizedEmail(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.US);
    }

    private static boolean isActive(JsonNode row) {
        return isEmpty(text(row, "removedAt"));
    }

    private ObjectNode byHashId(String table, String hashId) {
        return findOne(table, "hashId", hashId);
    }

    private ObjectNode findOne(String table, String field, String value) {
        List<ObjectNode> rows = find(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<ObjectNode> find(String table, String field, String value) {
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode row : _tables.get(table)) {
            if (value != null && value.equals(text(row, field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A team by its int id or its hashId, as the app sends either. */
    private ObjectNode team(String idOrHashId) throws Failure {
        ObjectNode team = idOrHashId == null ? null : idOrHashId.matches("\\d+") ? findOne("teams", "id", idOrHashId) : byHashId("teams", idOrHashId);
        if (team == null) {
            throw new Failure(707, "No such team.");
        }
        return team;
    }

    private List<ObjectNode> memberships(ObjectNode user, int roleType, boolean activeOnly) {
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode userTeam : find("userTeams", "user_hashId", hashId(user))) {
            if ((roleType == 0 || userTeam.get("roleType").asInt() == roleType) && (!activeOnly || isActive(userTeam))) {
                rows.add(userTeam);
            }
        }
        return rows;
    }

    private List<ObjectNode> teamRows(ObjectNode team, int roleType) {
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode userTeam : find("userTeams", "team_hashId", hashId(team))) {
            if (userTeam.get("roleType").asInt() == roleType) {
                rows.add(userTeam);
            }
        }
        return rows;
    }

    private ObjectNode ledTeam(ObjectNode user) throws Failure {
        List<ObjectNode> led = memberships(user, 1, true);
        if (led.isEmpty()) {
            throw new Failure(703, "Only a team lead may do this.");
        }
        return byHashId("teams", text(led.get(0), "team_hashId"));
    }

    private ObjectNode addMembership(ObjectNode user, ObjectNode team, int roleType) {
        ObjectNode userTeam = insert("userTeams");
        userTeam.put("user_hashId", hashId(user));
        userTeam.put("user_id", id(user));
        userTeam.put("team_hashId", hashId(team));
        userTeam.put("team_id", id(team));
        userTeam.put("roleType", roleType);
        userTeam.putNull("removedAt");
        return userTeam;
    }

    private ObjectNode createTeam(ObjectNode lead) {
        ObjectNode team = insert("teams");
        team.putNull("reminderSettings");
        team.put("isPersonalRemoved", "false");
        _trialStarts.put(hashId(team), nowMillis());
        addMembership(lead, team, 1);
        return team;
    }

    // ---------------------------------------------------------------------------------------------
    // Trial and subscription
    // ---------------------------------------------------------------------------------------------

    /** TeamSubscriptionStatus: 2 trial, 3 trial ended, 4 subscribed, 6 ended. */
    private int subscriptionStatus(ObjectNode team) {
        Long paidUntil = _paidUntil.get(hashId(team));
        if (paidUntil != null) {
            return nowMillis() < paidUntil ? 4 : 6;
        }
        return daysRemaining(team) > 0 ? 2 : 3;
    }

    /** Whole days left in the trial, rounded up; -1 once the team has paid. */
    private int daysRemaining(ObjectNode team) {
        if (_paidUntil.containsKey(hashId(team))) {
            return -1;
        }
        long left = _trialStarts.get(hashId(team)) + TRIAL_DAYS * DAY - nowMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    private long periodEnd(ObjectNode team) {
        Long paidUntil = _paidUntil.get(hashId(team));
        return paidUntil != null ? paidUntil : _trialStarts.get(hashId(team)) + TRIAL_DAYS * DAY;
    }

    private void requireWritable(ObjectNode team) throws Failure {
        int status = subscriptionStatus(team);
        if (status == 3 || status == 6) {
            throw new Failure(779, status == 3 ? "The free trial of this team has ended. The team is read-only until its lead subscribes."
                    : "The subscription of this team has ended. The team is read-only until its lead subscribes.", true);
        }
    }

    private JsonNode subscriptionDetails(ObjectNode user) throws Failure {
        ObjectNode team = ledTeam(user);
        ObjectNode details = MAPPER.createObjectNode();
        details.put("subscriptionStatus", subscriptionStatus(team));
        details.put("subscriptionHashId", hashId(team));
        details.put("subscriptionDaysRemaining", daysRemaining(team));
        details.put("subscriptionEndsAt", _dateFormat.format(new Date(periodEnd(team))));
        boolean paid = _paidUntil.containsKey(hashId(team));
        details.put("planInterval", paid ? "month" : "trial");
        details.put("planService", paid ? 2 : 0);
        if (subscriptionStatus(team) == 4) {
            details.put("nextChargeDate", _dateFormat.format(new Date(periodEnd(team))));
        }
        return details;
    }

    /**
     * Each record is a store purchase (its JSON and signature); one that the store confirms it
     * issued pays the lead's team for a month from the purchase, or from the end of a running paid
     * month.
     */
    private JsonNode recordPurchase(ObjectNode user, JsonNode body) throws Failure, IOException {
        ObjectNode team = ledTeam(user);
        for (JsonNode record : body.path("records")) {
            String responseData = text(record, "responseData");
            if (responseData == null || isEmpty(text(record, "signature"))) {
                throw new Failure(601, "The purchase record is incomplete.");
            }
            if (!playbilling.PlayStoreBilling.isIssued(responseData, text(record, "signature"))) {
                throw new Failure(702, "The store has no such purchase.");
            }
            JsonNode purchase = MAPPER.readTree(responseData);
            if (isEmpty(text(purchase, "orderId")) || isEmpty(text(purchase, "productId"))) {
                throw new Failure(601, "The purchase record is incomplete.");
            }
            long start = Math.max(purchase.path("purchaseTime").asLong(nowMillis()), _paidUntil.getOrDefault(hashId(team), 0L));
            _paidUntil.put(hashId(team), start + PAID_DAYS * DAY);
        }
        for (ObjectNode userTeam : find("userTeams", "team_hashId", hashId(team))) {
            touch(userTeam);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // The global delta
    // ---------------------------------------------------------------------------------------------

    private JsonNode globalDelta(ObjectNode user, String ifModifiedSince) {
        Map<String, Map<String, ObjectNode>> visible = visibleRows(user);
        Set<String> sent = ifModifiedSince == null ? new HashSet<String>() : _sent.computeIfAbsent(hashId(user), k -> new HashSet<String>());
        _sent.put(hashId(user), sent);
        ObjectNode delta = MAPPER.createObjectNode();
        for (String table : TABLES) {
            ArrayNode rows = delta.putArray(table);
            for (ObjectNode row : visible.get(table).values()) {
                // A narrowed delta brings what changed since, and what this user's app has not yet
                // been sent (rows that only now became visible).
                if (ifModifiedSince == null || text(row, "updatedAt").compareTo(ifModifiedSince) > 0 || !sent.contains(hashId(row))) {
                    rows.add(output(table, row));
                    sent.add(hashId(row));
                }
            }
        }
        delta.set("self", self(user));
        return delta;
    }

    /**
     * The rows a user may see: own memberships and teams, all memberships of the teams the user
     * leads and their members' other memberships, the leads of the user's teams, the projects the
     * user is on or attached to the user's invitations with their participants and messages, the
     * invitations of the user's teams, and everyone these name, with their avatars.
     */
    private Map<String, Map<String, ObjectNode>> visibleRows(ObjectNode user) {
        Map<String, Map<String, ObjectNode>> visible = new HashMap<String, Map<String, ObjectNode>>();
        for (String table : TABLES) {
            visible.put(table, new java.util.LinkedHashMap<String, ObjectNode>());
        }
        Set<String> userHashIds = new HashSet<String>();
        for (ObjectNode userTeam : memberships(user, 0, false)) {
            ObjectNode team = byHashId("teams", text(userTeam, "team_hashId"));
            visible.get("teams").put(hashId(team), team);
            boolean leads = userTeam.get("roleType").asInt() == 1;
            for (ObjectNode other : find("userTeams", "team_hashId", hashId(team))) {
                if (leads || other.get("roleType").asInt() == 1 || other == userTeam) {
                    visible.get("userTeams").put(hashId(other), other);
                    userHashIds.add(text(other, "user_hashId"));
                    if (leads) {
                        for (ObjectNode membersOther : find("userTeams", "user_hashId", text(other, "user_hashId"))) {
                            visible.get("userTeams").put(hashId(membersOther), membersOther);
                        }
                    }
                }
            }
            if (leads) {
                for (ObjectNode invitation : find("invitations", "team_hashId", hashId(team))) {
                    visible.get("invitations").put(hashId(invitation), invitation);
                }
            }
        }
        for (ObjectNode invitation : find("invitations", "inviter_hashId", hashId(user))) {
            visible.get("invitations").put(hashId(invitation), invitation);
        }
        List<ObjectNode> issues = new ArrayList<ObjectNode>();
        for (ObjectNode userIssue : find("userIssues", "user_hashId", hashId(user))) {
            issues.add(byHashId("issues", text(userIssue, "issue_hashId")));
        }
        for (ObjectNode invitation : visible.get("invitations").values()) {
            issues.addAll(find("issues", "invitation_id", text(invitation, "id")));
            userHashIds.add(text(invitation, "inviter_hashId"));
            if (text(invitation, "invitee_hashId") != null) {
                userHashIds.add(text(invitation, "invitee_hashId"));
            }
        }
        for (ObjectNode issue : issues) {
            visible.get("issues").put(hashId(issue), issue);
            for (ObjectNode userIssue : find("userIssues", "issue_hashId", hashId(issue))) {
                visible.get("userIssues").put(hashId(userIssue), userIssue);
                userHashIds.add(text(userIssue, "user_hashId"));
                ObjectNode team = byHashId("teams", text(userIssue, "team_hashId"));
                visible.get("teams").put(hashId(team), team);
                for (ObjectNode lead : teamRows(team, 1)) {
                    visible.get("userTeams").put(hashId(lead), lead);
                    userHashIds.add(text(lead, "user_hashId"));
                }
            }
            for (ObjectNode message : find("messages", "issue_hashId", hashId(issue))) {
                visible.get("messages").put(hashId(message), message);
                userHashIds.add(text(message, "author_hashId"));
            }
        }
        userHashIds.add(hashId(user));
        for (String userHashId : userHashIds) {
            if (!userHashId.equals(hashId(user))) {
                visible.get("users").put(userHashId, byHashId("users", userHashId));
            }
            for (ObjectNode avatar : find("avatars", "user_hashId", userHashId)) {
                visible.get("avatars").put(hashId(avatar), avatar);
            }
        }
        return visible;
    }

    /** The row as the app reads it: a project with its participants, a membership with its team's subscription. */
    private ObjectNode output(String table, ObjectNode row) {
        ObjectNode copy = row.deepCopy();
        if (table.equals("issues")) {
            ArrayNode userIssues = copy.putArray("userIssues");
            for (ObjectNode userIssue : find("userIssues", "issue_hashId", hashId(row))) {
                userIssues.add(userIssue);
            }
        } else if (table.equals("userTeams")) {
            ObjectNode team = byHashId("teams", text(row, "team_hashId"));
            copy.put("subscriptionStatus", subscriptionStatus(team));
            copy.put("subscriptionDaysRemaining", daysRemaining(team));
            copy.put("subscriptionEndsAt", _dateFormat.format(new Date(periodEnd(team))));
        }
        return copy;
    }

    private ObjectNode self(ObjectNode user) {
        return user.deepCopy();
    }

    // ---------------------------------------------------------------------------------------------
    // Projects
    // ---------------------------------------------------------------------------------------------

    private ObjectNode issue(String idOrHashId) throws Failure {
        ObjectNode issue = idOrHashId == null ? null : idOrHashId.matches("\\d+") ? findOne("issues", "id", idOrHashId) : byHashId("issues", idOrHashId);
        if (issue == null) {
            throw new Failure(745, "This project was not found.");
        }
        return issue;
    }

    private ObjectNode addParticipant(ObjectNode issue, ObjectNode user, ObjectNode team, int roleType) {
        for (ObjectNode userIssue : find("userIssues", "issue_hashId", hashId(issue))) {
            if (text(userIssue, "user_hashId").equals(hashId(user)) && text(userIssue, "team_hashId").equals(hashId(team))) {
                userIssue.putNull("removedAt");
                touch(userIssue);
                return userIssue;
            }
        }
        ObjectNode userIssue = insert("userIssues");
        userIssue.put("issue_hashId", hashId(issue));
        userIssue.put("issue_id", id(issue));
        userIssue.put("user_hashId", hashId(user));
        userIssue.put("user_id", id(user));
        userIssue.put("team_hashId", hashId(team));
        userIssue.put("roleType", roleType);
        userIssue.putNull("removedAt");
        return userIssue;
    }

    /** A member joins a project through a team: the member, and the team's leads as leads. */
    private void addMemberWithLeads(ObjectNode issue, ObjectNode member, ObjectNode team) {
        addParticipant(issue, member, team, 2);
        for (ObjectNode lead : teamRows(team, 1)) {
            if (isActive(lead)) {
                addParticipant(issue, byHashId("users", text(lead, "user_hashId")), team, 1);
            }
        }
    }

    private ObjectNode newIssue(ObjectNode author, ObjectNode team, String name, String dueAt, boolean personal) {
        ObjectNode issue = insert("issues");
        issue.put("name", name);
        issue.put("author_hashId", hashId(author));
        issue.put("author_id", id(author));
        issue.put("team_hashId", hashId(team));
        issue.put("team_id", String.valueOf(id(team)));
        issue.put("isPersonal", personal ? "true" : "false");
        issue.put("invitation_id", 0);
        issue.put("status", 1);
        if (dueAt != null) {
            issue.put("dueAt", dueAt);
        }
        issue.putArray("latestMessages");
        issue.putObject("isUnread");
        issue.put("snapshotHash", UUID.randomUUID().toString());
        return issue;
    }

    /**
     * Records a message on a project, as every action does: the project keeps the newest message
     * of each type and author (newest first) with the resets that start a new cycle, gets a new
     * snapshot, and is unread for the other participants until they act.
     */
    private ObjectNode post(ObjectNode issue, ObjectNode author, int type, String text, String inResponseTo) {
        ObjectNode message = insert("messages");
        message.put("issue_hashId", hashId(issue));
        message.put("issue_id", id(issue));
        message.put("author_hashId", hashId(author));
        message.put("author_id", id(author));
        message.put("type", type);
        if (text != null) {
            message.put("text", text);
        }
        if (inResponseTo != null) {
            message.put("inResponseToMessage_hashId", inResponseTo);
        }
        ArrayNode latest = (ArrayNode) issue.get("latestMessages");
        List<Integer> dropped = new ArrayList<Integer>();
        if (type == 7) {
            dropped = List.of(12, 13);
        } else if (type == 12) {
            dropped = List.of(7, 8, 103);
        } else if (type == 1) {
            dropped = List.of(2, 3, 4, 5, 16, 12, 13);
        }
        for (int i = latest.size() - 1; i >= 0; i--) {
            int latestType = latest.get(i).get("messageType").asInt();
            if (dropped.contains(latestType) || (latestType == type && text(latest.get(i), "user_hashId").equals(hashId(author)))) {
                latest.remove(i);
            }
        }
        ObjectNode entry = MAPPER.createObjectNode();
        entry.put("messageType", type);
        entry.put("message_hashId", hashId(message));
        entry.put("message_id", id(message));
        entry.put("user_hashId", hashId(author));
        entry.put("user_id", id(author));
        entry.put("createdAt", text(message, "createdAt"));
        if (inResponseTo != null) {
            entry.put("inResponseToMessage_hashId", inResponseTo);
        }
        latest.insert(0, entry);

        ObjectNode isUnread = (ObjectNode) issue.get("isUnread");
        for (ObjectNode userIssue : find("userIssues", "issue_hashId", hashId(issue))) {
            if (isActive(userIssue)) {
                boolean isAuthor = text(userIssue, "user_hashId").equals(hashId(author));
                isUnread.put(String.valueOf(userIssue.get("user_id").asInt()), isAuthor ? 0 : id(author));
            }
        }
        issue.put("snapshotHash", UUID.randomUUID().toString());
        touch(issue);
        return message;
    }

    private ObjectNode issueAndMessages(ObjectNode issue, List<ObjectNode> messages, String issueKey) {
        ObjectNode body = MAPPER.createObjectNode();
        body.set(issueKey, output("issues", issue));
        ArrayNode array = body.putArray("messages");
        messages.forEach(array::add);
        return body;
    }

    /** A project that the user is on, in a team that may still be written to. */
    private ObjectNode writableIssue(ObjectNode user, String issueId) throws Failure {
        ObjectNode issue = issue(issueId);
        if (find("userIssues", "issue_hashId", hashId(issue)).stream().noneMatch(
                userIssue -> text(userIssue, "user_hashId").equals(hashId(user)) && isActive(userIssue))) {
            throw new Failure(703, "You are not on this project.");
        }
        requireWritable(byHashId("teams", text(issue, "team_hashId")));
        return issue;
    }

    private JsonNode issueAction(ObjectNode user, JsonNode body) throws Failure {
        ObjectNode issue = writableIssue(user, text(body, "issueId"));
        if (!text(issue, "snapshotHash").equals(text(body, "snapshotHash"))) {
            throw new Failure(609, "This project was changed meanwhile.");
        }
        Integer type = text(body, "action") == null ? null : ACTIONS.get(text(body, "action"));
        if (type == null) {
            throw new Failure(702, "Unknown action " + text(body, "action"));
        }
        String text = text(body, "text");
        if (type == 10) {
            if (isEmpty(text)) {
                throw new Failure(601, "A project needs a name.");
            }
            issue.put("name", text);
        } else if (type == 14) {
            if (text == null) {
                issue.putNull("dueAt");
            } else {
                issue.put("dueAt", text);
            }
        }
        List<ObjectNode> messages = new ArrayList<ObjectNode>();
        String inResponseTo = text(body, "inResponseToMessageId");
        if (inResponseTo != null) {
            ObjectNode answered = byHashId("messages", inResponseTo);
            if (answered == null) {
                throw new Failure(601, "The message answered is unknown.");
            }
            messages.add(answered);
        }
        messages.add(post(issue, user, type, text, inResponseTo));
        return issueAndMessages(issue, messages, "issue");
    }

    /** A project that a member adds (create), or one of the member's own (createpersonal). */
    private JsonNode createIssue(ObjectNode user, JsonNode body, boolean personal) throws Failure {
        String name = requiredName(body);
        JsonNode entries = body.path("usersWithTeamsAndRoleTypes");
        ObjectNode team = team(personal ? text(body, "teamId") : text(entries.path(0), "teamId"));
        requireWritable(team);
        for (ObjectNode userIssue : find("userIssues", "user_hashId", hashId(user))) {
            ObjectNode existing = byHashId("issues", text(userIssue, "issue_hashId"));
            if (isActive(userIssue) && name.equalsIgnoreCase(text(existing, "name")) && text(existing, "team_hashId").equals(hashId(team))
                    && text(existing, "isPersonal").equals(personal ? "true" : "false")) {
                throw new Failure(701, "A project with that name already exists.");
            }
        }
        ObjectNode issue = newIssue(user, team, name, text(body, "dueAt"), personal);
        if (personal) {
            addParticipant(issue, user, team, 2);
        } else {
            addMemberWithLeads(issue, user, team);
            addListedMembers(issue, entries);
        }
        return open(issue, user, 11, 1, text(body, "update"), personal ? "issues" : "issue");
    }

    private void addListedMembers(ObjectNode issue, JsonNode entries) throws Failure {
        for (JsonNode entry : entries) {
            ObjectNode member = findOne("users", "id", text(entry, "userId"));
            if (member != null) {
                addMemberWithLeads(issue, member, team(text(entry, "teamId")));
            }
        }
    }

    /** The new project's first message, and a second one when its text is given. */
    private JsonNode open(ObjectNode issue, ObjectNode user, int type, int secondType, String secondText, String issueKey) {
        List<ObjectNode> messages = new ArrayList<ObjectNode>();
        messages.add(post(issue, user, type, null, null));
        if (!isEmpty(secondText)) {
            messages.add(post(issue, user, secondType, secondText, null));
        }
        return issueAndMessages(issue, messages, issueKey);
    }

    private static String requiredName(JsonNode body) throws Failure {
        String name = body.path("name").asText("");
        if (isEmpty(name)) {
            throw new Failure(601, "A project needs a name.");
        }
        return name;
    }

    /** A lead suggests a project to members, or to an invitation that is still pending. */
    private JsonNode suggestIssue(ObjectNode user, JsonNode body) throws Failure {
        String name = requiredName(body);
        ObjectNode team = team(text(body, "teamId"));
        requireWritable(team);
        ObjectNode invitation = text(body, "invitationId") == null ? null : byHashId("invitations", text(body, "invitationId"));
        if (text(body, "invitationId") != null && invitation == null) {
            throw new Failure(716, "This invitation was not found.");
        }
        ObjectNode issue = newIssue(user, team, name, text(body, "dueAt"), false);
        addParticipant(issue, user, team, 1);
        if (invitation != null) {
            issue.put("invitation_id", id(invitation));
        }
        addListedMembers(issue, body.path("usersWithTeamsAndRoleTypes"));
        return open(issue, user, 100, 101, text(body, "description"), "issue");
    }

    /** Who may be added to a project: a lead's members; for a member, the co-members and the leads. */
    private JsonNode participants(ObjectNode user, JsonNode body) throws Failure {
        JsonNode entry = body.path("usersWithTeamsAndRoleTypes").path(0);
        ObjectNode team = team(text(entry, "teamId"));
        boolean asLead = "1".equals(text(entry, "roleType"));
        ArrayNode data = MAPPER.createArrayNode();
        for (ObjectNode userTeam : find("userTeams", "team_hashId", hashId(team))) {
            int roleType = userTeam.get("roleType").asInt();
            if (isActive(userTeam) && !text(userTeam, "user_hashId").equals(hashId(user)) && (roleType == 2 || !asLead)) {
                ObjectNode item = data.addObject();
                item.set("user", byHashId("users", text(userTeam, "user_hashId")));
                item.put("teamHashId", hashId(team));
                item.put("teamId", String.valueOf(id(team)));
                item.put("roleType", roleType);
            }
        }
        ObjectNode result = MAPPER.createObjectNode();
        result.set("userIssueData", data);
        return result;
    }

    private JsonNode addTeamMembers(ObjectNode user, JsonNode body) throws Failure {
        ObjectNode issue = writableIssue(user, text(body, "issueId"));
        for (JsonNode entry : body.path("newUsersWithTeamsAndRoleTypes")) {
            ObjectNode member = findOne("users", "id", text(entry, "userId"));
            if (member == null) {
                throw new Failure(704, "No such user.");
            }
            ObjectNode team = team(text(entry, "teamId"));
            if ("1".equals(text(entry, "roleType"))) {
                addParticipant(issue, member, team, 1);
            } else {
                addMemberWithLeads(issue, member, team);
            }
            ((ObjectNode) issue.get("isUnread")).put(String.valueOf(id(member)), id(user));
        }
        issue.put("snapshotHash", UUID.randomUUID().toString());
        touch(issue);
        return null;
    }

    /** Mails the project's latest update to the recipients and keeps them as the sender's sharees. */
    private JsonNode shareIssue(ObjectNode user, JsonNode body) throws Failure, IOException {
        ObjectNode issue = issue(text(body, "issueId"));
        requireWritable(byHashId("teams", text(issue, "team_hashId")));
        ObjectNode latestUpdate = null;
        for (ObjectNode message : find("messages", "issue_hashId", hashId(issue))) {
            if (message.get("type").asInt() == 1) {
                latestUpdate = message;
            }
        }
        ObjectNode membership = memberships(user, 0, true).get(0);
        ArrayNode sharees = isEmpty(text(membership, "sharees")) ? MAPPER.createArrayNode() : (ArrayNode) MAPPER.readTree(text(membership, "sharees"));
        for (JsonNode recipient : body.path("recipients")) {
            String email = normalizedEmail(text(recipient, "email"));
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Failure(731, "That e-mail address is not valid.");
            }
            _outbox.send("shared-update", email, text(user, "firstName") + " shared the project " + text(issue, "name"),
                    latestUpdate == null ? "No update yet." : "Latest update: " + text(latestUpdate, "text"));
            boolean known = false;
            for (JsonNode sharee : sharees) {
                known |= email.equals(normalizedEmail(text(sharee, "email")));
            }
            if (!known) {
                ObjectNode sharee = sharees.addObject();
                for (String field : new String[] {"firstName", "lastName", "email"}) {
                    sharee.put(field, text(recipient, field));
                }
            }
        }
        membership.put("sharees", MAPPER.writeValueAsString(sharees));
        touch(membership);
        ObjectNode result = MAPPER.createObjectNode();
        result.set("sharees", sharees);
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Invitations and membership
    // ---------------------------------------------------------------------------------------------

    private JsonNode invite(ObjectNode user, JsonNode body) throws Failure, IOException {
        ObjectNode team = team(text(body, "teamId"));
        if (teamRows(team, 1).stream().noneMatch(lead -> text(lead, "user_hashId").equals(hashId(user)))) {
            throw new Failure(703, "Only the team's lead may invite.");
        }
        requireWritable(team);
        String email = normalizedEmail(text(body, "email"));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(714, "That e-mail address is not valid.");
        }
        ObjectNode invitee = findOne("users", "email", email);
        if (invitee != null) {
            for (ObjectNode userTeam : memberships(invitee, 2, false)) {
                if (text(userTeam, "team_hashId").equals(hashId(team))) {
                    throw isActive(userTeam) ? new Failure(711, "This person is already on your team.")
                            : new Failure(712, "This person was removed from your team; restore them instead.");
                }
            }
        }
        for (ObjectNode pending : find("invitations", "team_hashId", hashId(team))) {
            if (pending.get("status").asInt() == 1 && email.equals(text(pending, "inviteeEmail"))) {
                throw new Failure(713, "An invitation to that e-mail address is already pending.");
            }
        }
        ObjectNode invitation = insert("invitations");
        invitation.put("code", UUID.randomUUID().toString().replace("-", ""));
        invitation.put("uid", UUID.randomUUID().toString());
        invitation.put("inviter_hashId", hashId(user));
        invitation.put("inviter_id", id(user));
        invitation.put("team_hashId", hashId(team));
        invitation.put("team_id", id(team));
        invitation.put("inviteeEmail", email);
        invitation.put("inviteeFirstName", text(body, "firstName"));
        invitation.put("inviteeLastName", text(body, "lastName"));
        invitation.put("message", text(body, "message"));
        invitation.put("roleType", 2);
        invitation.put("status", 1);
        invitation.put("lastSentAt", text(invitation, "createdAt"));
        invitation.put("acceptUrl", getBaseUrl() + "mail/accept/" + text(invitation, "code"));
        ObjectNode result = MAPPER.createObjectNode();
        if (!isEmpty(text(body, "issueName"))) {
            ObjectNode issue = newIssue(user, team, text(body, "issueName"), null, false);
            issue.put("invitation_id", id(invitation));
            addParticipant(issue, user, team, 1);
            ArrayNode messages = result.putArray("messages");
            messages.add(post(issue, user, 100, null, null));
            result.set("issue", output("issues", issue));
        }
        mailInvitation(invitation, user);
        result.set("invitation", invitation);
        return result;
    }

    private void mailInvitation(ObjectNode invitation, ObjectNode inviter) throws IOException {
        _outbox.send("invitation", text(invitation, "inviteeEmail"), text(inviter, "firstName") + " " + text(inviter, "lastName")
                + " invites you to the team", (isEmpty(text(invitation, "message")) ? "" : text(invitation, "message") + "\n\n")
                + "Accept the invitation: " + text(invitation, "acceptUrl"));
    }

    private ObjectNode ownInvitation(ObjectNode user, JsonNode body) throws Failure {
        ObjectNode invitation = byHashId("invitations", text(body, "invitationId"));
        if (invitation == null) {
            throw new Failure(716, "This invitation was not found.");
        }
        if (!text(invitation, "inviter_hashId").equals(hashId(user))) {
            throw new Failure(718, "Only who sent the invitation may change it.");
        }
        if (invitation.get("status").asInt() != 1) {
            throw new Failure(717, "This invitation is no longer pending.");
        }
        requireWritable(byHashId("teams", text(invitation, "team_hashId")));
        return invitation;
    }

    private JsonNode resendInvitation(ObjectNode user, JsonNode body) throws Failure, IOException {
        ObjectNode invitation = ownInvitation(user, body);
        String email = normalizedEmail(text(body, "inviteeEmail"));
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Failure(714, "That e-mail address is not valid.");
            }
            invitation.put("inviteeEmail", email);
        }
        invitation.put("lastSentAt", now());
        touch(invitation);
        if (!body.path("dontSendEmail").asBoolean()) {
            mailInvitation(invitation, user);
        }
        return invitation;
    }

    /** Status 3: cancelled. */
    private JsonNode cancelInvitation(ObjectNode user, JsonNode body) throws Failure {
        ObjectNode invitation = ownInvitation(user, body);
        invitation.put("status", 3);
        touch(invitation);
        return invitation;
    }

    private ObjectNode pendingInvitation(String code) throws Failure {
        ObjectNode invitation = findOne("invitations", "code", code);
        if (invitation == null) {
            throw new Failure(716, "This invitation was not found.");
        }
        if (invitation.get("status").asInt() != 1) {
            throw new Failure(717, "This invitation is no longer pending.");
        }
        return invitation;
    }

    /**
     * The user joins the invitation's team (status 2: accepted); the projects suggested to the
     * invitation become the user's, and "shared" says whether the user's projects show to all
     * of the user's leads.
     */
    private JsonNode acceptInvitation(ObjectNode user, String code, boolean shared) throws Failure {
        ObjectNode invitation = findOne("invitations", "code", code);
        if (invitation != null && invitation.get("status").asInt() == 2 && hashId(user).equals(text(invitation, "invitee_hashId"))) {
            throw new Failure(719, "You have already accepted this invitation.");
        }
        invitation = pendingInvitation(code);
        ObjectNode team = byHashId("teams", text(invitation, "team_hashId"));
        ObjectNode membership = null;
        for (ObjectNode userTeam : memberships(user, 2, false)) {
            if (text(userTeam, "team_hashId").equals(hashId(team))) {
                if (isActive(userTeam)) {
                    throw new Failure(711, "You are already on this team.");
                }
                membership = userTeam;
            }
        }
        if (membership == null) {
            addMembership(user, team, 2);
        } else {
            membership.putNull("removedAt");
            touch(membership);
        }
        invitation.put("status", 2);
        invitation.put("invitee_hashId", hashId(user));
        invitation.put("invitee_id", id(user));
        touch(invitation);
        for (ObjectNode issue : find("issues", "invitation_id", text(invitation, "id"))) {
            addParticipant(issue, user, team, 2);
            ((ObjectNode) issue.get("isUnread")).put(String.valueOf(id(user)), invitation.get("inviter_id").asInt());
            touch(issue);
        }
        return shareProjects(user, shared);
    }

    private JsonNode checkSharedTeamMember(JsonNode body) {
        ObjectNode user = findOne("users", "email", normalizedEmail(text(body, "email")));
        ObjectNode result = MAPPER.createObjectNode();
        result.put("sharedTmExists", user != null && user.path("shared").asBoolean());
        return result;
    }

    private ObjectNode inviterWithAvatars(ObjectNode invitation) {
        ObjectNode inviter = byHashId("users", text(invitation, "inviter_hashId")).deepCopy();
        ArrayNode avatars = inviter.putArray("avatars");
        find("avatars", "user_hashId", text(invitation, "inviter_hashId")).forEach(avatars::add);
        return inviter;
    }

    private JsonNode checkInvitationCode(JsonNode body) throws Failure {
        ObjectNode invitation = pendingInvitation(text(body, "code"));
        ObjectNode teamMemberInvitation = MAPPER.createObjectNode();
        for (String field : new String[] {"id", "code", "createdAt", "updatedAt", "inviteeEmail", "inviteeFirstName",
                "inviteeLastName", "lastSentAt", "roleType", "status", "uid"}) {
            teamMemberInvitation.set(field, invitation.get(field));
        }
        teamMemberInvitation.put("inviter_id", text(invitation, "inviter_id"));
        teamMemberInvitation.put("team_id", text(invitation, "team_id"));
        teamMemberInvitation.set("inviter", inviterWithAvatars(invitation));
        ObjectNode result = MAPPER.createObjectNode();
        result.set("teamMemberInvitation", teamMemberInvitation);
        return result;
    }

    private JsonNode findInvitation(JsonNode body) throws Failure {
        ObjectNode invitation = pendingInvitation(text(body, "code"));
        ObjectNode result = MAPPER.createObjectNode();
        result.put("code", text(invitation, "code"));
        result.set("inviter", inviterWithAvatars(invitation));
        result.put("team_id", text(invitation, "team_id"));
        return result;
    }

    /** A lead removes a member from the team, or restores a former one, with the member's projects in it. */
    private JsonNode setMembershipRemoved(ObjectNode user, JsonNode body, boolean removed) throws Failure {
        ObjectNode membership = findOne("userTeams", "id", text(body, "userTeamId"));
        ObjectNode team = membership == null ? null : byHashId("teams", text(membership, "team_hashId"));
        if (team == null || !hashId(team).equals(hashId(ledTeam(user)))) {
            throw new Failure(707, "This person is not on your team.");
        }
        requireWritable(team);
        String removedAt = removed ? now() : null;
        membership.put("removedAt", removedAt);
        touch(membership);
        for (ObjectNode userIssue : find("userIssues", "user_hashId", text(membership, "user_hashId"))) {
            if (text(userIssue, "team_hashId").equals(hashId(team))) {
                userIssue.put("removedAt", removedAt);
                touch(userIssue);
                touch(byHashId("issues", text(userIssue, "issue_hashId")));
            }
        }
        return null;
    }

    private JsonNode showPersonalProjects(ObjectNode user, JsonNode body) throws Failure {
        ObjectNode team = ledTeam(user);
        if (id(team) != body.path("teamId").asInt()) {
            throw new Failure(707, "This is not your team.");
        }
        requireWritable(team);
        team.put("isPersonalRemoved", body.path("show").asInt() == 0 ? "true" : "false");
        touch(team);
        return null;
    }

    private JsonNode saveReminderSettings(ObjectNode user, JsonNode body) throws Failure, IOException {
        ObjectNode team = team(text(body, "teamId"));
        if (!hashId(team).equals(hashId(ledTeam(user)))) {
            throw new Failure(707, "This is not your team.");
        }
        requireWritable(team);
        JsonNode settings = body.path("reminderSettings");
        ObjectNode stored = MAPPER.createObjectNode();
        stored.put("frequency", settings.path("frequency").asText("never"));
        stored.put("dayOfWeek", settings.path("dayOfWeek").asInt(4));
        stored.put("timeOfDay", settings.path("timeOfDay").asInt());
        stored.set("daysOfWeek", settings.path("daysOfWeek").isArray() ? settings.get("daysOfWeek") : MAPPER.createArrayNode());
        team.put("reminderSettings", MAPPER.writeValueAsString(stored));
        touch(team);
        return null;
    }

    private JsonNode makeTeamLead(ObjectNode user) throws Failure {
        if (!memberships(user, 1, true).isEmpty()) {
            throw new Failure(763, "You already lead a team.");
        }
        createTeam(user);
        touch(user);
        return null;
    }

    /**
     * While shared, the member's projects show to each lead of the member's teams; unsharing takes
     * them back out. The member's own participations stay in their own teams, so that the member's
     * list for one lead holds that lead's projects alone.
     */
    private JsonNode shareProjects(ObjectNode user, boolean shared) {
        user.put("shared", shared);
        touch(user);
        if (shared) {
            List<ObjectNode> teams = new ArrayList<ObjectNode>();
            for (ObjectNode userTeam : memberships(user, 2, true)) {
                teams.add(byHashId("teams", text(userTeam, "team_hashId")));
            }
            for (ObjectNode userIssue : new ArrayList<ObjectNode>(find("userIssues", "user_hashId", hashId(user)))) {
                if (userIssue.get("roleType").asInt() != 2 || !isActive(userIssue) || _sharedBy.containsKey(hashId(userIssue))) {
                    continue;
                }
                ObjectNode issue = byHashId("issues", text(userIssue, "issue_hashId"));
                for (ObjectNode team : teams) {
                    for (ObjectNode lead : teamRows(team, 1)) {
                        if (isActive(lead)) {
                            shareWith(issue, byHashId("users", text(lead, "user_hashId")), team, user, 1);
                        }
                    }
                }
                touch(issue);
            }
        } else {
            for (Map.Entry<String, String> entry : new ArrayList<Map.Entry<String, String>>(_sharedBy.entrySet())) {
                if (entry.getValue().equals(hashId(user))) {
                    ObjectNode userIssue = byHashId("userIssues", entry.getKey());
                    userIssue.put("removedAt", now());
                    touch(userIssue);
                    touch(byHashId("issues", text(userIssue, "issue_hashId")));
                    _sharedBy.remove(entry.getKey());
                }
            }
        }
        return null;
    }

    /** Adds a participation for sharing, remembered so that unsharing removes it again. */
    private void shareWith(ObjectNode issue, ObjectNode participant, ObjectNode team, ObjectNode sharer, int roleType) {
        for (ObjectNode userIssue : find("userIssues", "issue_hashId", hashId(issue))) {
            if (text(userIssue, "user_hashId").equals(hashId(participant)) && text(userIssue, "team_hashId").equals(hashId(team))
                    && isActive(userIssue)) {
                return;
            }
        }
        _sharedBy.put(hashId(addParticipant(issue, participant, team, roleType)), hashId(sharer));
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts and settings
    // ---------------------------------------------------------------------------------------------

    private JsonNode checkEmail(JsonNode body) {
        ObjectNode result = MAPPER.createObjectNode();
        result.put("exists", findOne("users", "email", normalizedEmail(text(body, "email"))) != null);
        return result;
    }

    /**
     * A new account. Without an invitation code it is a lead's, with a new team in trial and an
     * e-mail to verify; with one, the new member joins that team, the address proven by the mail
     * that carried the code.
     */
    private JsonNode signUp(JsonNode body) throws Failure, IOException {
        String email = normalizedEmail(text(body, "email"));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(714, "That e-mail address is not valid.");
        }
        if (findOne("users", "email", email) != null) {
            throw new Failure(705, "A user with that e-mail address already exists.");
        }
        String password = text(body, "password");
        if (password == null || password.length() < 8) {
            throw new Failure(725, "The password needs at least 8 characters.");
        }
        String code = text(body, "teamLeadInvitationCode");
        ObjectNode invitation = code == null ? null : pendingInvitation(code);
        ObjectNode user = insert("users");
        user.put("email", email);
        user.put("firstName", text(body, "firstName") == null ? "" : text(body, "firstName"));
        user.put("lastName", text(body, "lastName") == null ? "" : text(body, "lastName"));
        user.put("avatarColor", id(user) % 4);
        user.put("shared", false);
        user.put("prompts", "{}");
        user.put("sentEmailCount", 0);
        user.put("isEmailVerified", invitation != null && email.equals(text(invitation, "inviteeEmail")));
        _passwords.put(hashId(user), password);
        if (text(body, "avatarUrl") != null) {
            setAvatar(user, text(body, "avatarUrl"));
        }
        if (invitation != null) {
            acceptInvitation(user, code, false);
        } else {
            createTeam(user);
        }
        if (!user.get("isEmailVerified").asBoolean()) {
            mailVerification(user);
        }
        return null;
    }

    private void mailVerification(ObjectNode user) throws IOException {
        user.put("sentEmailCount", user.path("sentEmailCount").asInt() + 1);
        _outbox.send("verification", text(user, "email"), "Please verify your e-mail address",
                "Verify your address: " + getBaseUrl() + "mail/verify/" + id(user));
    }

    private JsonNode resendVerification(ObjectNode user, JsonNode body) throws Failure, IOException {
        if (user.path("isEmailVerified").asBoolean()) {
            throw new Failure(706, "Your e-mail address is already verified.");
        }
        String email = normalizedEmail(text(body, "resendToEmail"));
        if (email != null && !email.equals(text(user, "email"))) {
            if (findOne("users", "email", email) != null) {
                throw new Failure(705, "A user with that e-mail address already exists.");
            }
            user.put("email", email);
        }
        mailVerification(user);
        touch(user);
        return null;
    }

    private JsonNode requestPasswordReset(JsonNode body) throws Failure, IOException {
        ObjectNode user = findOne("users", "email", normalizedEmail(text(body, "email")));
        if (user == null) {
            throw new Failure(704, "No user was found with that e-mail address.");
        }
        String token = UUID.randomUUID().toString();
        _resetTokens.put(token, hashId(user));
        _outbox.send("password-reset", text(user, "email"), "Reset your password",
                "Choose a new password: " + getBaseUrl() + "mail/reset/" + token);
        return null;
    }

    private JsonNode changePassword(ObjectNode user, JsonNode body) throws Failure {
        if (!_passwords.get(hashId(user)).equals(text(body, "currentPassword"))) {
            throw new Failure(726, "The current password does not match.");
        }
        String password = text(body, "newPassword");
        if (password == null || password.length() < 8) {
            throw new Failure(725, "The password needs at least 8 characters.");
        }
        _passwords.put(hashId(user), password);
        return null;
    }

    private JsonNode sawPrompt(ObjectNode user, JsonNode body) throws Failure, IOException {
        String prompt = text(body, "prompt");
        if (isEmpty(prompt)) {
            throw new Failure(601, "Which prompt was seen?");
        }
        ObjectNode prompts = (ObjectNode) MAPPER.readTree(text(user, "prompts"));
        prompts.putObject(text(body, "value") == null ? prompt : prompt + "_" + text(body, "value")).put("after", now());
        user.put("prompts", MAPPER.writeValueAsString(prompts));
        touch(user);
        return null;
    }

    /** The user's profile, notification choices and avatar; the reply is self with every visible avatar. */
    private JsonNode saveSettings(ObjectNode user, JsonNode body) throws Failure, IOException {
        JsonNode profile = body.path("profile");
        String email = normalizedEmail(text(profile, "email"));
        if (email != null && !email.equals(text(user, "email"))) {
            if (findOne("users", "email", email) != null) {
                throw new Failure(705, "A user with that e-mail address already exists.");
            }
            user.put("email", email);
        }
        for (String field : new String[] {"firstName", "lastName", "title", "mobilePhone"}) {
            if (profile.has(field)) {
                user.set(field, profile.get(field));
            }
        }
        if (text(body, "timeZone") != null) {
            user.put("timeZone", text(body, "timeZone"));
        }
        if (body.path("notificationSettings").isObject()) {
            user.put("notificationSettings", MAPPER.writeValueAsString(body.get("notificationSettings")));
        }
        if (text(body, "avatarUrl") != null) {
            setAvatar(user, text(body, "avatarUrl"));
        }
        touch(user);
        ObjectNode result = self(user);
        ArrayNode avatars = result.putArray("avatars");
        visibleRows(user).get("avatars").values().forEach(avatars::add);
        return result;
    }

    /** One avatar per user, updated in place. */
    private void setAvatar(ObjectNode user, String url) {
        ObjectNode avatar = findOne("avatars", "user_hashId", hashId(user));
        if (avatar == null) {
            avatar = insert("avatars");
            avatar.put("user_hashId", hashId(user));
            avatar.put("user_id", id(user));
            avatar.put("variant", 0);
        }
        avatar.put("clientUrl", url);
        touch(avatar);
    }

    private JsonNode emailReport(ObjectNode user) throws Failure, IOException {
        List<ObjectNode> memberships = memberships(user, 1, true);
        memberships.addAll(memberships(user, 2, true));
        if (memberships.isEmpty()) {
            throw new Failure(707, "You are on no team.");
        }
        ObjectNode team = byHashId("teams", text(memberships.get(0), "team_hashId"));
        requireWritable(team);
        StringBuilder report = new StringBuilder("Project,Created,Last update\n");
        for (ObjectNode issue : visibleRows(user).get("issues").values()) {
            ObjectNode latestUpdate = null;
            for (ObjectNode message : find("messages", "issue_hashId", hashId(issue))) {
                if (message.get("type").asInt() == 1) {
                    latestUpdate = message;
                }
            }
            report.append('"').append(text(issue, "name").replace("\"", "\"\"")).append("\",").append(text(issue, "createdAt"))
                    .append(",\"").append(latestUpdate == null ? "" : text(latestUpdate, "text").replace("\"", "\"\"")).append("\"\n");
        }
        _outbox.send("report", text(user, "email"), "Your projects report", report.toString());
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Avatar uploads
    // ---------------------------------------------------------------------------------------------

    /** A browser-upload policy for one avatar: keys under avatars/, valid for an hour, signed by the server. */
    private JsonNode uploadPolicy() throws IOException {
        ObjectNode document = MAPPER.createObjectNode();
        document.put("expiration", _dateFormat.format(new Date(nowMillis() + 60 * 60 * 1000)));
        ArrayNode conditions = document.putArray("conditions");
        conditions.addObject().put("acl", "public-read");
        conditions.addArray().add("starts-with").add("$key").add("avatars/");
        ObjectNode policy = MAPPER.createObjectNode();
        policy.put("acl", "public-read");
        policy.put("key", UPLOAD_ACCESS_KEY);
        String encoded = Base64.getEncoder().encodeToString(MAPPER.writeValueAsBytes(document));
        policy.put("policy", encoded);
        policy.put("signature", sign(encoded));
        return policy;
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(_uploadSecret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bucket's check of an upload's form fields against the policy the server signed. */
    private boolean isUploadAllowed(Map<String, String> fields) {
        // Unlike Amazon S3's own check of a browser POST policy, which applies the conditions
        // written in the signed document and refuses any form field those conditions do not list,
        // this check reads only the expiration from the document and then applies fixed rules of
        // its own: the key must start with avatars/ and the acl must be public-read. Any other
        // field in the form is let through, and any other condition in a signed document is
        // ignored.
        String policy = fields.get("policy");
        if (policy == null || !UPLOAD_ACCESS_KEY.equals(fields.get("AWSAccessKeyId")) || !sign(policy).equals(fields.get("signature"))) {
            return false;
        }
        try {
            JsonNode document = MAPPER.readTree(Base64.getDecoder().decode(policy));
            synchronized (this) {
                return text(document, "expiration").compareTo(_dateFormat.format(new Date(nowMillis()))) > 0
                        && fields.get("key").startsWith("avatars/") && "public-read".equals(fields.get("acl"));
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The links in the mails
    // ---------------------------------------------------------------------------------------------

    /**
     * What opening a mail's link does in a browser: an invitation link leads to the app's
     * accept_invitation link; a verification link marks the address verified and leads to the
     * app's after_verify link; a reset link shows a form that sets the new password.
     */
    private void handleMailLink(HttpExchange exchange, String path, String form) throws IOException {
        String[] parts = path.split("/");
        String argument = parts.length > 3 ? parts[3] : "";
        String location = null;
        String page;
        synchronized (this) {
            if (parts[2].equals("accept")) {
                location = APP_LINKS + "accept_invitation/" + argument;
                page = "Opening the app";
            } else if (parts[2].equals("verify") && findOne("users", "id", argument) != null) {
                ObjectNode user = findOne("users", "id", argument);
                user.put("isEmailVerified", true);
                touch(user);
                location = APP_LINKS + "after_verify/" + argument;
                page = "Your e-mail address is verified";
            } else if (parts[2].equals("reset") && _resetTokens.containsKey(argument)) {
                String password = form.startsWith("password=") ? URLDecoder.decode(form.substring(9), StandardCharsets.UTF_8) : null;
                if (password != null && password.length() >= 8) {
                    _passwords.put(_resetTokens.remove(argument), password);
                    page = "Your password was changed";
                } else {
                    page = "<form method=\"post\"><input type=\"password\" name=\"password\" minlength=\"8\">"
                            + "<button>Set password</button></form>";
                }
            } else {
                page = "This link is not valid.";
            }
        }
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        send(exchange, location != null ? 302 : 200, "text/html", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
