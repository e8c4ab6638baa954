package server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in server's paths, grouped by entity, and its reference data. */
class Api extends StubServer {

    static void route(String path, Route r) {
        routes.put(path, r);
    }

    static void register() {
        users();
        contacts();
        groups();
        chatting();
        writing();
        requests();
        pushAlarms();
        shop();
        reference();
    }

    // ------------------------------------------------------------------ user

    static void users() {
        route("/mobile/user/join.do", r -> {
            if (first("user", u -> u.live() && eq(u.get("phone"), r.v("phone")) && eq(u.get("user_gb"), r.v("user_gb"))) != null)
                return fail("이미 가입된 전화번호입니다.");
            Row u = set(add("user"), r);
            u.with("image_paths", join(storeAll("user", r, "image")));
            for (Row admin : where("user", a -> a.live() && "Y".equals(a.s("admin_fl"))))
                push(admin.l("id"), payload("2", userView(u, 0)));
            return ok(u.get("id"));
        });
        route("/mobile/user/login.do", r -> {
            Row u = first("user", x -> x.live() && r.v("phone") != null && eq(x.get("phone"), r.v("phone"))
                    && eq(x.get("user_gb"), r.v("user_gb")) && eq(x.get("user_pw"), r.p.get("user_pw")));
            login(r, u == null ? 0 : u.l("id"));
            if (u == null) return list(new ArrayList<>());
            if (r.v("device_id") != null) {
                Row d = first("device", x -> eq(x.get("device_id"), r.v("device_id")));
                if (d == null) d = add("device", "device_id", r.v("device_id"));
                d.with("user_id", u.get("id")).with("reg_id", r.v("regid") != null ? r.v("regid") : d.get("reg_id"));
            }
            return list(Arrays.asList(userView(u, u.l("id"))));
        });
        route("/mobile/user/searchMultipleLogin.do", r -> list(views(
                where("user", u -> u.live() && r.v("phone") != null && eq(u.get("phone"), r.v("phone"))), r.me)));
        route("/mobile/user/search.do", r -> list(userSearch(r)));
        route("/mobile/user/searchMain.do", r -> list(userSearch(r)));
        route("/mobile/user/searchFind.do", r -> list(views(findUser(r), r.me)));
        route("/mobile/user/updateFind.do", r -> {
            List<Row> found = findUser(r);
            if (found.isEmpty() || r.v("user_pw") == null) return fail("일치하는 회원이 없습니다.");
            for (Row u : found) u.with("user_pw", r.v("user_pw")).with("updated_time", now());
            return ok(found.size());
        });
        route("/mobile/user/save.do", r -> {
            Row u = byId("user", r.l("id"));
            if (u == null) {
                if (first("user", x -> x.live() && eq(x.get("phone"), r.v("phone")) && eq(x.get("user_gb"), r.v("user_gb"))) != null)
                    return fail("이미 가입된 전화번호입니다.");
                u = add("user", "user_st", "R"); // an admin's new member is active at once
            }
            set(u, r);
            if (r.file("profile_img") != null) u.put("profile_img", store("user", r.file("profile_img")));
            return withResult(ok(u.get("id")), userView(u, r.me));
        });
        route("/mobile/user/update.do", r -> {
            Row u = byId("user", r.l("id"));
            if (u == null) return fail("회원을 찾을 수 없습니다.");
            set(u, r);
            List<Object> images = split(u.s("image_paths"));
            images.addAll(storeAll("user", r, "image"));
            u.with("image_paths", join(images));
            if (r.file("profile_img") != null) u.put("profile_img", store("user", r.file("profile_img")));
            if (r.v("careerJson") != null) {
                t("career").removeIf(c -> c.is("user_id", u.l("id")));
                for (JsonElement e : jsonArray(r.v("careerJson"))) add("career", fromJson(e).with("id", null).with("user_id", u.get("id")));
            }
            return withResult(ok(u.get("id")), userView(u, r.me));
        });
        route("/mobile/user/updatePhone.do", r -> {
            Row u = byId("user", r.me);
            if (u == null || r.v("phone") == null) return fail("로그인이 필요합니다.");
            u.with("phone", r.v("phone")).with("updated_time", now());
            return ok(u.get("id"));
        });
        route("/mobile/user/updateUserSt.do", r -> {
            for (long id : r.ids("id")) {
                Row u = byId("user", id);
                if (u == null) continue;
                u.with("user_st", r.v("user_st")).with("updated_time", now());
                push(id, payload("6", userView(u, id)));
            }
            return ok(r.v("id"));
        });
        route("/mobile/user/del.do", r -> ok(softDelete("user", r.ids("id"))));
        route("/mobile/user/delReal.do", r -> {
            long id = r.l("id");
            Row u = byId("user", id);
            if (u == null) return fail("회원을 찾을 수 없습니다.");
            t("user").remove(u);
            for (List<Row> rows : tables.values())
                rows.removeIf(x -> x.is("user_id", id) || x.is("owner_id", id) || x.is("favorite_user_id", id) || x.is("friend_id", id));
            sessions.values().removeIf(v -> v == id);
            return ok(id);
        });
        route("/mobile/user/searchGroupBy.do", r -> {
            long owner = r.l("all_user_id");
            List<Row> out = new ArrayList<>();
            List<Long> grouped = new ArrayList<>();
            for (Row g : where("group", g -> g.live() && g.is("user_id", owner))) {
                List<Row> users = groupMembers(g);
                for (Row u : users) grouped.add(u.l("id"));
                out.add(groupView(g).with("userList", favoriteViews(users, owner, r.me)));
            }
            List<Row> rest = new ArrayList<>();
            for (Row f : where("favorite", f -> f.is("user_id", owner) && f.l("favorite_type") <= 2)) {
                Row u = byId("user", f.l("favorite_user_id"));
                if (u != null && u.live() && !grouped.contains(u.l("id")) && !rest.contains(u)) rest.add(u);
            }
            if (!rest.isEmpty()) out.add(new Row().with("id", 0).with("level", 0).with("group_nm", "미지정")
                    .with("group_cnt", rest.size()).with("userList", favoriteViews(rest, owner, r.me)));
            return list(out);
        });
        route("/mobile/user/searchJoinCnt.do", r -> list(stats(where("user", u -> u.live() && inDates(u.l("created_time"), r)
                && (r.v("user_gb") == null || eq(u.get("user_gb"), r.v("user_gb")))), "address_code")));
        route("/mobile/user/test.do", r -> {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("to", r.v("regtid"));
            p.put("user_id", r.me);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("push_type", "7");
            data.put("msg", "테스트 푸시입니다.");
            p.put("data", data);
            pushes.add(p);
            return ok(r.v("phone"));
        });
        route("/mobile/device/save.do", r -> {
            Row d = r.v("device_id") == null ? null : first("device", x -> eq(x.get("device_id"), r.v("device_id")));
            if (d == null) d = add("device");
            set(d, r);
            if (r.me > 0) d.put("user_id", r.me);
            return ok(d.get("id"));
        });
    }

    static List<Row> findUser(Req r) {
        return where("user", u -> u.live() && r.v("phone") != null && r.v("user_nm") != null && eq(u.get("phone"), r.v("phone"))
                && eq(u.get("user_nm"), r.v("user_nm")) && eq(u.get("user_gb"), r.v("user_gb"))
                && (r.v("business_num") == null || eq(u.get("business_num"), r.v("business_num")))
                && (r.v("store_nm") == null || eq(u.get("store_nm"), r.v("store_nm"))));
    }

    static Map<String, Object> withResult(Map<String, Object> reply, Row user) {
        reply.put("result", Arrays.asList(user));
        return reply;
    }

    /** user/search and searchMain: the filters are ANDed; a call with no filter value gets none. */
    static List<Row> userSearch(Req r) {
        List<Row> out = new ArrayList<>();
        boolean any = false;
        for (String k : r.p.keySet()) any |= !CONTROL.contains(k) && r.v(k) != null;
        if (!any) return out;
        if (r.v("id") != null && r.me > 0 && r.l("id") != r.me) add("profilehit", "user_id", r.l("id"), "viewer_id", r.me);
        List<Long> stores = null;
        if (r.v("favoritestore_type") != null) {
            stores = new ArrayList<>();
            // the premium / cooperation stores an admin set, whoever asks
            for (Row f : where("favoritestore", f -> eq(f.get("favoritestore_type"), r.v("favoritestore_type"))))
                stores.add(f.l("user_id"));
        }
        String kw = r.v("keyword"), call = digits(r.v("call_keyword"));
        for (Row u : search("user", r, "call_keyword", "store_phone1", "radius", "latitude", "longitude", "address_code",
                "level", "favoritestore_type", "user_pw")) {
            if (kw != null && !(contains(u, "user_nm", kw) || contains(u, "store_nm", kw) || contains(u, "phone", kw))) continue;
            if (!call.isEmpty() && !(call.equals(digits(u.s("phone"))) || call.equals(digits(u.s("store_phone"))))) continue;
            if (r.v("store_phone1") != null && !eq(u.get("store_phone"), r.v("store_phone1"))) continue;
            if (r.v("address_code") != null && !inRegion(u.s("address_code"), r.v("address_code"), r.i("level"))) continue;
            if (stores != null && !stores.contains(u.l("id"))) continue;
            Row v = userView(u, r.me);
            if (r.d("latitude") > 0 && r.d("longitude") > 0 && u.d("latitude") > 0) {
                v.put("distance", km(r.d("latitude"), r.d("longitude"), u.d("latitude"), u.d("longitude")));
                if (r.d("radius") > 0 && v.d("distance") * 1000 > r.d("radius")) continue;
            } else if (r.d("radius") > 0) continue;
            if (stores != null) v.with("favoritestore_type", r.v("favoritestore_type")).with("user_id", u.s("id"));
            out.add(v);
        }
        return page(order(out, r.p.get("orderBy")), r);
    }

    /** Maps the app's raw SQL orderBy strings to sort modes; anything else is newest first. */
    static List<Row> order(List<Row> rows, String orderBy) {
        Comparator<Row> byId = Comparator.comparingLong((Row x) -> x.l("id")).reversed();
        Comparator<Row> name = Comparator.comparing((Row x) -> x.s("store_nm") == null ? "" : x.s("store_nm"));
        Comparator<Row> c = byId;
        if (orderBy == null) orderBy = "";
        if (orderBy.contains("acos(")) c = Comparator.comparingDouble((Row x) -> x.d("distance")).thenComparing(byId);
        else if (orderBy.equals("A.user_gb DESC, C.store_nm ASC"))
            c = Comparator.comparingLong((Row x) -> -x.l("user_gb")).thenComparing(name).thenComparing(byId);
        else if (orderBy.equals("C.store_nm ASC")) c = name.thenComparing(byId);
        rows.sort(c);
        return rows;
    }

    static boolean contains(Row row, String k, String part) {
        return row.s(k) != null && row.s(k).contains(part);
    }

    /** A user row with the joined and viewer-relative fields the app reads. */
    static Row userView(Row u, long viewer) {
        Row v = new Row(u);
        long id = u.l("id");
        Row a = region(u.s("address_code"));
        if (a != null) v.with("code_nm", a.get("code_nm")).with("code_full_nm", a.get("code_full_nm"));
        List<Object> codes = new ArrayList<>(), names = new ArrayList<>();
        for (Row ad : where("admin", x -> x.live() && x.is("user_id", id))) {
            codes.add(ad.s("address_code"));
            Row ar = region(ad.s("address_code"));
            names.add(ar == null ? ad.s("address_code") : ar.get("code_full_nm"));
        }
        v.with("admin_address_code", join(codes)).with("admin_address_nm", join(names));
        v.put("like_cnt", where("favorite", f -> f.is("favorite_user_id", id) && f.is("favorite_type", 1)).size());
        v.put("favorite_cnt", where("favorite", f -> f.is("favorite_user_id", id) && f.is("favorite_type", 2)).size());
        String today = day(now());
        v.put("hit_cnt", where("profilehit", h -> h.is("user_id", id)).size());
        v.put("today_hit_cnt", where("profilehit", h -> h.is("user_id", id) && day(h.l("created_time")).equals(today)).size());
        v.put("like_fl", favored(viewer, id, 1) ? "Y" : "N");
        v.put("favorite_fl", favored(viewer, id, 2) ? "Y" : "N");
        v.put("block_fl", favored(viewer, id, 4) ? "Y" : "N");
        v.put("block_me_fl", favored(id, viewer, 4) ? "Y" : "N");
        boolean open = viewer == id || where("favorite", f -> f.is("user_id", id) && f.is("favorite_type", 3)).isEmpty()
                || favored(id, viewer, 3);
        v.put("now_read_fl", open ? "Y" : "N");
        return v;
    }

    /** Users as rows of the owner's favourites (searchGroupBy groups by A.favorite_user_id). */
    static List<Row> favoriteViews(List<Row> users, long owner, long viewer) {
        List<Row> out = new ArrayList<>();
        for (Row u : users) out.add(favoriteOf(userView(u, viewer), owner, u));
        return out;
    }

    /** The row as a favourite of the owner's: user_id the owner, favorite_user_id and favorite_* the target's. */
    static Row favoriteOf(Row v, long owner, Row target) {
        v.with("user_id", String.valueOf(owner)).with("favorite_user_id", target.l("id"));
        for (String k : Arrays.asList("user_nm", "user_gb", "user_st", "phone", "msg", "profile_img", "store_nm", "store_img",
                "store_content", "store_msg", "detail_address", "way_address", "jibun_address", "latitude", "longitude", "url",
                "store_url", "service_content", "admin_fl"))
            v.with("favorite_" + k, target.get(k));
        return v.with("favorite_store_phone1", target.get("store_phone")).with("favorite_store_phone2", target.get("store_phone2"))
                .with("favorite_store_phone3", target.get("store_phone3"));
    }

    static List<Row> views(List<Row> users, long viewer) {
        List<Row> out = new ArrayList<>();
        for (Row u : users) out.add(userView(u, viewer));
        return out;
    }

    /** Whether owner has a favorite row of that type pointing at target. */
    static boolean favored(long owner, long target, int type) {
        return first("favorite", f -> f.is("user_id", owner) && f.is("favorite_user_id", target) && f.is("favorite_type", type)) != null;
    }

    /** A push payload: push_type plus the row's fields. */
    static Map<String, Object> payload(String type, Map<String, ?> row) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        m.put("push_type", type);
        return m;
    }

    /** Stores every file part whose name starts with the prefix, in part order; returns the paths. */
    static List<Object> storeAll(String dir, Req r, String prefix) {
        List<Object> paths = new ArrayList<>();
        for (Part f : r.files) if (f.name.startsWith(prefix)) paths.add(store(dir, f));
        return paths;
    }

    // ------------------------------------------------------------------ friend, favorite, favoritestore, store

    static void contacts() {
        route("/mobile/friend/save.do", r -> {
            long me = r.l("user_id");
            int n = 0;
            for (Row u : contactUsers(r, me))
                if (first("friend", f -> f.is("user_id", me) && f.is("friend_id", u.l("id"))) == null) {
                    add("friend", "user_id", me, "friend_id", u.l("id"));
                    n++;
                }
            return ok(n);
        });
        route("/mobile/friend/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row f : where("friend", f -> f.is("user_id", r.l("user_id")))) {
                Row u = byId("user", f.l("friend_id"));
                if (u != null && (r.v("del_fl") == null || eq(u.get("del_fl"), r.v("del_fl")))
                        && (r.v("user_st") == null || eq(u.get("user_st"), r.v("user_st")))) out.add(userView(u, r.me));
            }
            // by name, as the friends list and its side index read it
            out.sort(Comparator.comparing((Row x) -> x.s("user_nm") == null ? "" : x.s("user_nm")));
            return list(out);
        });
        route("/mobile/friend/del.do", r -> {
            List<Long> ids = r.ids("friend_id");
            t("friend").removeIf(f -> f.is("user_id", r.l("user_id")) && ids.contains(f.l("friend_id")));
            return ok(r.v("friend_id"));
        });
        route("/mobile/favorite/save.do", r -> {
            long me = r.l("user_id");
            int type = r.i("favorite_type");
            for (long id : r.ids("favorite_user_id"))
                if (!favored(me, id, type)) add("favorite", "user_id", me, "favorite_user_id", id, "favorite_type", type);
            return ok(r.v("favorite_user_id"));
        });
        route("/mobile/favorite/del.do", r -> {
            List<Long> ids = r.ids("favorite_user_id");
            t("favorite").removeIf(f -> f.is("user_id", r.l("user_id")) && ids.contains(f.l("favorite_user_id"))
                    && f.is("favorite_type", r.l("favorite_type")));
            return ok(r.v("favorite_user_id"));
        });
        route("/mobile/favorite/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row f : newestFirst(search("favorite", r))) {
                Row owner = byId("user", f.l("user_id")), target = byId("user", f.l("favorite_user_id"));
                if (owner == null || target == null) continue;
                out.add(favoriteOf(userView(owner, r.me), owner.l("id"), target).with("favorite_type", f.get("favorite_type")));
            }
            return list(out);
        });
        route("/mobile/favorite/sync.do", r -> {
            long me = r.l("user_id");
            int n = 0;
            for (Row u : contactUsers(r, me))
                if (!favored(me, u.l("id"), 2)) {
                    add("favorite", "user_id", me, "favorite_user_id", u.l("id"), "favorite_type", 2);
                    n++;
                }
            return ok(n);
        });
        route("/mobile/favoritestore/save.do", r -> {
            int type = r.v("favoritestore_type") == null ? 1 : r.i("favoritestore_type");
            Row f = first("favoritestore", x -> x.is("owner_id", r.me) && x.is("user_id", r.l("user_id")) && x.is("favoritestore_type", type));
            if (f == null) f = add("favoritestore", "owner_id", r.me, "user_id", r.l("user_id"), "favoritestore_type", type);
            return ok(f.get("id"));
        });
        route("/mobile/favoritestore/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row f : newestFirst(where("favoritestore", x -> x.is("owner_id", r.me)
                    && (r.v("favoritestore_type") == null || eq(x.get("favoritestore_type"), r.v("favoritestore_type")))))) {
                Row u = byId("user", f.l("user_id"));
                if (u != null && (r.v("del_fl") == null || eq(u.get("del_fl"), r.v("del_fl"))))
                    out.add(userView(u, r.me).with("id", f.get("id")).with("user_id", f.s("user_id"))
                            .with("favoritestore_type", f.get("favoritestore_type")));
            }
            return list(out);
        });
        route("/mobile/favoritestore/del.do", r -> {
            t("favoritestore").removeIf(f -> f.is("id", r.l("id")));
            return ok(r.v("id"));
        });
        route("/mobile/store/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row u : where("user", u -> u.is("user_gb", 1) && (r.v("del_fl") == null || eq(u.get("del_fl"), r.v("del_fl")))
                    && (r.v("user_id") == null || u.is("id", r.l("user_id")))))
                out.add(userView(u, r.me));
            return list(order(out, r.p.get("orderBy")));
        });
    }

    /** Registered users (other than me) whose phone is in the sent contacts (any phone/number field). */
    static List<Row> contactUsers(Req r, long me) {
        List<String> phones = new ArrayList<>();
        for (JsonElement c : jsonArray(r.p.get("contactJsonArray")))
            if (c.isJsonObject())
                for (Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) {
                    String k = e.getKey().toLowerCase();
                    if ((k.contains("phone") || k.contains("number")) && e.getValue().isJsonPrimitive())
                        phones.add(digits(e.getValue().getAsString()));
                }
        return where("user", u -> u.live() && u.l("id") != me && !digits(u.s("phone")).isEmpty() && phones.contains(digits(u.s("phone"))));
    }

    // ------------------------------------------------------------------ group, authority, rank, admin

    static void groups() {
        route("/mobile/group/save.do", r -> {
            Row g = set(add("group"), r).with("user_id", r.me).with("parent_id", r.l("parent_id"));
            g.put("level", level(g));
            g.putIfAbsent("use_fl", "Y");
            return ok(g.get("id"));
        });
        route("/mobile/group/update.do", r -> {
            Row g = byId("group", r.l("id"));
            if (g == null) return fail("그룹을 찾을 수 없습니다.");
            set(g, r).with("parent_id", r.l("parent_id")).put("level", level(g));
            return ok(g.get("id"));
        });
        route("/mobile/group/del.do", r -> {
            List<Row> tree = new ArrayList<>();
            for (long id : r.ids("id")) {
                Row g = byId("group", id);
                if (g != null) {
                    tree.add(g);
                    subtree(id, tree);
                }
            }
            for (Row g : tree) g.with("del_fl", "Y").with("updated_time", now());
            return ok(r.v("id"));
        });
        route("/mobile/group/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row g : search("group", r)) out.add(groupView(g));
            return list(out);
        });
        route("/mobile/group/searchTree.do", r -> {
            long top = r.l("parent_id") > 0 ? r.l("parent_id") : r.l("id");
            List<Row> tree = new ArrayList<>();
            Row root = byId("group", top);
            if (root != null && root.live()) tree.add(root);
            subtree(top, tree);
            List<Row> out = new ArrayList<>();
            for (Row g : tree) if (r.v("del_fl") == null || eq(g.get("del_fl"), r.v("del_fl"))) out.add(groupView(g));
            return list(out);
        });
        route("/mobile/authority/search.do", r -> {
            long user = r.l("id"), group = r.l("group_id");
            Row g = byId("group", group);
            List<Row> out = new ArrayList<>();
            // no group: the member's authorities in every group (the catalogue joined to the member's map rows)
            if (group == 0) {
                for (Row m : where("authoritymap", m -> m.is("user_id", user))) {
                    Row a = byId("authority", m.l("authority_id")), mg = byId("group", m.l("group_id"));
                    if (a != null && mg != null && mg.live())
                        out.add(new Row(a).with("authority_id", a.get("id")).with("user_id", user).with("group_id", m.get("group_id"))
                                .with("group_nm", mg.get("group_nm")).with("authority_st", m.get("authority_st")).with("authoritymap_id", m.get("id")));
                }
                return list(out);
            }
            for (Row a : t("authority")) {
                Row m = authorityMap(user, group, a.l("id"));
                out.add(new Row(a).with("authority_id", a.get("id")).with("user_id", user).with("group_id", group)
                        .with("group_nm", g == null ? null : g.get("group_nm")).with("authority_st", m == null ? null : m.get("authority_st"))
                        .with("authoritymap_id", m == null ? null : m.get("id")));
            }
            return list(out);
        });
        route("/mobile/authority/update.do", r -> {
            long user = r.l("user_id"), group = r.l("group_id");
            String[] ids = r.p.getOrDefault("authority_id", "").split(",", -1), sts = r.p.getOrDefault("authority_st", "").split(",", -1);
            for (int i = 0; i < ids.length; i++) {
                if (num(ids[i]) <= 0) continue;
                Row m = authorityMap(user, group, num(ids[i]));
                if (m == null) m = add("authoritymap", "user_id", user, "group_id", group, "authority_id", num(ids[i]));
                m.with("authority_st", i < sts.length ? sts[i] : "").with("updated_time", now());
            }
            return ok(ids.length);
        });
        route("/mobile/rank/search.do", r -> {
            List<Row> out = where("rank", Row::live);
            out.sort(Comparator.comparingLong((Row x) -> x.l("level")));
            return list(out);
        });
        route("/mobile/admin/save.do", r -> {
            Row a = first("admin", x -> x.live() && x.is("user_id", r.l("user_id")) && eq(x.get("address_code"), r.v("address_code")));
            if (a == null) a = add("admin", "user_id", r.l("user_id"), "address_code", r.v("address_code"));
            return ok(a.get("id"));
        });
        route("/mobile/admin/search.do", r -> list(adminViews(where("admin", a -> (r.v("del_fl") == null || eq(a.get("del_fl"), r.v("del_fl")))
                && (r.v("id") == null || a.is("id", r.l("id")))
                && (r.v("address_code") == null || inRegion(a.s("address_code"), r.v("address_code"), r.i("level")))), r.me)));
        route("/mobile/admin/del.do", r -> ok(softDelete("admin", r.ids("id"))));
        route("/mobile/admin/searchInMyAddress.do", r -> {
            Row me = byId("user", r.me);
            String code = me == null ? null : me.s("address_code");
            return list(adminViews(where("admin", a -> a.live() && code != null && a.s("address_code") != null
                    && code.startsWith(a.s("address_code").replaceAll("0+$", ""))), r.me));
        });
    }

    static Row authorityMap(long user, long group, long authority) {
        return first("authoritymap", m -> m.is("user_id", user) && m.is("group_id", group) && m.is("authority_id", authority));
    }

    static long level(Row g) {
        Row parent = byId("group", g.l("parent_id"));
        return parent == null ? 1 : parent.l("level") + 1;
    }

    /** The live descendants of a group, depth first (every parent before its children). */
    static void subtree(long parent, List<Row> out) {
        for (Row g : where("group", g -> g.live() && g.is("parent_id", parent) && g.l("id") != parent)) {
            out.add(g);
            subtree(g.l("id"), out);
        }
    }

    static List<Row> groupMembers(Row g) {
        List<Row> users = new ArrayList<>();
        for (Object id : split(g.s("user_ids"))) {
            Row u = byId("user", num(id));
            if (u != null && u.live()) users.add(u);
        }
        return users;
    }

    static Row groupView(Row g) {
        List<Object> names = new ArrayList<>();
        List<Row> users = groupMembers(g);
        for (Row u : users) names.add(u.get("user_nm"));
        Row parent = byId("group", g.l("parent_id"));
        return new Row(g).with("group_cnt", users.size()).with("user_nms", join(names))
                .with("parent_group_nm", parent == null ? null : parent.get("group_nm"));
    }

    static List<Row> adminViews(List<Row> admins, long viewer) {
        List<Row> out = new ArrayList<>();
        for (Row a : admins) {
            Row u = byId("user", a.l("user_id"));
            if (u == null) continue;
            Row reg = region(a.s("address_code"));
            out.add(userView(u, viewer).with("id", a.get("id")).with("user_id", u.s("id")).with("address_code", a.get("address_code"))
                    .with("code_nm", reg == null ? null : reg.get("code_nm")).with("code_full_nm", reg == null ? null : reg.get("code_full_nm")));
        }
        return out;
    }

    // ------------------------------------------------------------------ chatting

    static void chatting() {
        route("/mobile/chatting/saveMsg.do", r -> {
            if (r.me == 0) return fail("로그인이 필요합니다.");
            Row room = byId("chatting_room", r.l("chatting_room_id"));
            if (room == null) {
                List<Long> ids = r.ids("member_ids");
                ids.remove(r.me);
                if (ids.isEmpty()) return fail("대화 상대가 없습니다.");
                int type = r.v("room_type") != null ? r.i("room_type") : ids.size() == 1 ? 1 : 2;
                if (type == 1) room = first("chatting_room", x -> x.is("room_type", 1) && x.live() && membership(x.l("id"), r.me) != null
                        && membership(x.l("id"), ids.get(0)) != null);
                if (room == null) {
                    room = add("chatting_room", "room_type", type, "user_id", r.me, "title", r.v("title"));
                    ids.add(0, r.me);
                    for (long id : ids) add("chatting_member", "chatting_room_id", room.get("id"), "user_id", id);
                }
            }
            long roomId = room.l("id");
            Row mine = membership(roomId, r.me);
            if (mine == null || !mine.live()) return fail("대화방 멤버가 아닙니다.");
            for (Row m : members(roomId)) m.remove("hide_fl");
            Row msg = set(add("chatting_msg", "chatting_room_id", roomId, "user_id", r.me), r, "chatting_room_id", "member_ids", "room_type", "title");
            if (msg.l("msg_type") > 50) msg.with("member_ids", r.v("member_ids"));
            for (Part f : r.files) {
                if (f.name.equals("etc")) msg.put("etc", store("chatting", f));
                else msg.with("attachment", store("chatting", f)).with("attachment_size", (long) f.data.length)
                        .with("attachment_nm", r.v("attachment_nm") != null ? r.v("attachment_nm") : f.filename);
            }
            List<Object> others = new ArrayList<>();
            for (Row m : members(roomId)) if (!m.is("user_id", r.me) && seenBy(msg, m.l("user_id"))) others.add(m.l("user_id"));
            msg.with("unread_user_ids", join(others));
            room.put("updated_time", now());
            for (Object o : others) {
                Row rv = roomView(room, num(o));
                Map<String, Object> p = payload(msg.l("msg_type") % 50 == 5 ? "5" : "1", msgView(msg));
                p.put("push_unread_cnt", unreadTotal(num(o)));
                for (String k : Arrays.asList("room_type", "member_cnt", "member_id", "member_nm", "member_nms")) p.put(k, rv.get(k));
                push(num(o), p);
            }
            return ok(roomId);
        });
        route("/mobile/chatting/saveMember.do", r -> {
            long roomId = r.l("chatting_room_id");
            if (byId("chatting_room", roomId) == null) return fail("대화방을 찾을 수 없습니다.");
            for (long id : r.ids("user_ids")) {
                Row m = membership(roomId, id);
                if (m == null) add("chatting_member", "chatting_room_id", roomId, "user_id", id);
                else m.with("del_fl", "N").remove("hide_fl");
            }
            return ok(roomId);
        });
        route("/mobile/chatting/saveNotice.do", r -> {
            Row m = byId("chatting_msg", r.l("id"));
            if (m == null) return fail("메시지를 찾을 수 없습니다.");
            m.put("notice_fl", "Y");
            return ok(m.get("id"));
        });
        route("/mobile/chatting/searchRoom.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row room : t("chatting_room")) {
                Row m = membership(room.l("id"), r.me);
                if (m == null || !m.live() || (r.v("id") == null && "Y".equals(m.s("hide_fl")))) continue;
                if ((r.v("id") != null && !room.is("id", r.l("id"))) || (r.v("del_fl") != null && !eq(room.get("del_fl"), r.v("del_fl")))) continue;
                out.add(roomView(room, r.me));
            }
            out.sort(Comparator.comparingLong((Row x) -> -x.l("updated_time")).thenComparingLong(x -> -x.l("id")));
            return list(out);
        });
        route("/mobile/chatting/searchZzwakRoom.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row room : where("chatting_room", x -> x.live() && x.is("room_type", 3))) {
                Row m = membership(room.l("id"), r.me);
                if (m != null && m.live()) out.add(roomView(room, r.me));
            }
            out.sort(Comparator.comparingLong((Row x) -> -x.l("updated_time")));
            return list(out);
        });
        route("/mobile/chatting/searchRoomMember.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row m : where("chatting_member", m -> m.is("chatting_room_id", r.l("chatting_room_id"))
                    && (r.v("del_fl") == null || eq(m.get("del_fl"), r.v("del_fl"))))) {
                Row u = byId("user", m.l("user_id"));
                if (u != null) out.add(userView(u, r.me).with("user_id", u.s("id")));
            }
            return list(out);
        });
        route("/mobile/chatting/searchMsg.do", r -> list(msgViews(page(conversation(r), r))));
        route("/mobile/chatting/searchMsgUserBy.do", r -> list(msgViews(conversation(r))));
        route("/mobile/chatting/searchNotice.do", r -> {
            List<Row> notices = search("chatting_msg", r);
            notices.removeIf(m -> !"Y".equals(m.s("notice_fl")));
            return list(msgViews(page(newestFirst(notices), r)));
        });
        route("/mobile/chatting/updateReadMsg.do", r -> {
            long roomId = r.l("chatting_room_id");
            Row room = byId("chatting_room", roomId);
            if (room == null) return fail("대화방을 찾을 수 없습니다.");
            markRead(roomId, r.me);
            for (Row m : members(roomId)) if (!m.is("user_id", r.me)) push(m.l("user_id"), payload("3", roomView(room, m.l("user_id"))));
            return ok(roomId);
        });
        route("/mobile/chatting/searchUnreadMsgCnt.do", r -> one("unread_msg_cnt", unreadTotal(r.me)));
        route("/mobile/chatting/delMsg.do", r -> ok(softDelete("chatting_msg", r.ids("id"))));
        route("/mobile/chatting/delRoom.do", r -> {
            for (long id : r.ids("id")) {
                Row m = membership(id, r.me);
                if (m != null) m.put("hide_fl", "Y");
                markRead(id, r.me);
            }
            return ok(r.v("id"));
        });
        route("/mobile/chatting/delMember.do", r -> {
            Row m = membership(r.l("chatting_room_id"), r.me);
            if (m == null) return fail("대화방 멤버가 아닙니다.");
            m.put("del_fl", "Y");
            markRead(r.l("chatting_room_id"), r.me);
            return ok(r.v("chatting_room_id"));
        });
    }

    static Row membership(long room, long user) {
        return first("chatting_member", m -> m.is("chatting_room_id", room) && m.is("user_id", user));
    }

    /** The room's messages the caller sees, newest first; with member_id, those between that member and the room's owner. */
    static List<Row> conversation(Req r) {
        Row room = byId("chatting_room", r.l("chatting_room_id"));
        List<Row> out = new ArrayList<>();
        for (Row m : newestFirst(search("chatting_msg", r, "room_type", "member_id", "view_mode")))
            if (seenBy(m, r.me) && (r.v("member_id") == null || m.is("user_id", r.l("member_id"))
                    || (room != null && m.is("user_id", room.l("user_id")) && seenBy(m, r.l("member_id")))))
                out.add(m);
        return out;
    }

    /** Whether the user sees the message: msg_type 51-57 go one-to-one, to the members of its member_ids alone. */
    static boolean seenBy(Row m, long user) {
        return m.l("msg_type") < 50 || m.is("user_id", user) || has(m.s("member_ids"), String.valueOf(user));
    }

    /** The members who have not left the room. */
    static List<Row> members(long room) {
        return where("chatting_member", m -> m.is("chatting_room_id", room) && m.live());
    }

    static void markRead(long room, long user) {
        for (Row m : where("chatting_msg", m -> m.is("chatting_room_id", room) && has(m.s("unread_user_ids"), String.valueOf(user)))) {
            List<Object> left = split(m.s("unread_user_ids"));
            left.remove(String.valueOf(user));
            m.with("unread_user_ids", join(left));
        }
    }

    /** Messages the user has not read over the rooms the user is still in. */
    static int unreadTotal(long user) {
        int n = 0;
        for (Row m : where("chatting_msg", m -> m.live() && has(m.s("unread_user_ids"), String.valueOf(user)))) {
            Row mem = membership(m.l("chatting_room_id"), user);
            if (mem != null && mem.live()) n++;
        }
        return n;
    }

    /** A room as the viewer sees it: partner (1:1), member names and groups, last message, unread count. */
    static Row roomView(Row room, long viewer) {
        long id = room.l("id");
        Row v = new Row(room);
        List<Row> others = new ArrayList<>();
        for (Row m : members(id)) {
            Row u = byId("user", m.l("user_id"));
            if (u != null && u.l("id") != viewer) others.add(u);
        }
        if (room.is("room_type", 1) && others.isEmpty())
            for (Row m : where("chatting_member", m -> m.is("chatting_room_id", id) && !m.is("user_id", viewer))) {
                Row u = byId("user", m.l("user_id"));
                if (u != null) others.add(u);
            }
        List<Object> names = new ArrayList<>(), gids = new ArrayList<>(), gnms = new ArrayList<>();
        for (Row u : others) names.add(u.get("user_nm"));
        for (Row g : where("group", g -> g.live() && g.is("user_id", viewer)))
            for (Row u : others)
                if (has(g.s("user_ids"), u.s("id"))) {
                    gids.add(g.get("id"));
                    gnms.add(g.get("group_nm"));
                    break;
                }
        v.with("member_cnt", members(id).size()).with("member_nms", join(names));
        v.with("member_group_id", join(gids)).with("member_group_nm", join(gnms)).with("member_group_ids", join(gids)).with("member_group_nms", join(gnms));
        if (room.is("room_type", 1) && !others.isEmpty())
            v.with("member_id", others.get(0).get("id")).with("member_nm", others.get(0).get("user_nm")).with("profile_img", others.get(0).get("profile_img"));
        List<Row> msgs = newestFirst(where("chatting_msg", m -> m.live() && m.is("chatting_room_id", id) && seenBy(m, viewer)));
        if (!msgs.isEmpty()) v.with("msg", msgs.get(0).get("msg")).with("msg_type", msgs.get(0).get("msg_type"));
        int unread = 0;
        for (Row m : msgs) if (has(m.s("unread_user_ids"), String.valueOf(viewer))) unread++;
        v.put("unread_cnt", unread);
        return v;
    }

    static Row msgView(Row m) {
        Row v = new Row(m);
        Row u = byId("user", m.l("user_id"));
        if (u != null) v.with("user_nm", u.get("user_nm")).with("profile_img", u.get("profile_img"));
        int unread = split(m.s("unread_user_ids")).size();
        Row room = byId("chatting_room", m.l("chatting_room_id"));
        return v.with("unread_cnt", unread).with("read_fl", unread == 0 ? "Y" : "N").with("room_type", room == null ? null : room.get("room_type"))
                .with("created_time_format", format(m.l("created_time")));
    }

    static List<Row> msgViews(List<Row> msgs) {
        List<Row> out = new ArrayList<>();
        for (Row m : msgs) out.add(msgView(m));
        return out;
    }

    // ------------------------------------------------------------------ writing, file, location

    static void writing() {
        route("/mobile/writing/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row w : newestFirst(search("writing", r, "content", "start_date", "end_date"))) {
                if (r.v("content") != null && !contains(w, "content", r.v("content"))) continue;
                if (!inDates(w.l("created_time"), r) || (published(w) > now() && !w.is("user_id", r.me))) continue;
                out.add(w);
            }
            List<Row> views = new ArrayList<>();
            for (Row w : page(out, r)) views.add(writingView(w));
            return list(views);
        });
        for (String path : Arrays.asList("save", "saveReserve", "saveComment"))
            route("/mobile/writing/" + path + ".do", r -> {
                Row w = set(add("writing"), r);
                if (w.get("user_id") == null) w.put("user_id", r.me);
                attach(w, r, "writing");
                // the picked users, by WritingUserType index (1 receiver, 2 referencer, 3 grantor)
                String[] types = {"receiver_ids", "referencer_ids", "grantor_ids"};
                for (int i = 0; i < types.length; i++)
                    for (long u : r.ids(types[i])) add("writing_user", "writing_id", w.get("id"), "user_id", u, "user_type", i + 1);
                return ok(w.get("id"));
            });
        route("/mobile/writing/update.do", r -> {
            Row w = byId("writing", r.l("id"));
            if (w == null) return fail("글을 찾을 수 없습니다.");
            attach(set(w, r), r, "writing");
            return ok(w.get("id"));
        });
        route("/mobile/writing/del.do", r -> ok(softDelete("writing", r.ids("id"))));
        route("/mobile/writing/searchAttach.do", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("fileList", fileViews(where("file", f -> f.live() && eq(f.get("tb_nm"), "writing") && f.is("tb_id", r.l("tb_id")))));
            m.put("locationList", where("location", f -> f.live() && eq(f.get("tb_nm"), "writing") && f.is("tb_id", r.l("tb_id"))));
            return m;
        });
        route("/mobile/writing/searchMode.do", r -> {
            List<Row> out = search("writingmode", r);
            out.sort(Comparator.comparingLong((Row x) -> x.l("order")));
            return list(out);
        });
        route("/mobile/writing/searchUser.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row x : where("writing_user", x -> x.is("writing_id", r.l("writing_id")) && (r.v("user_type") == null || eq(x.get("user_type"), r.v("user_type"))))) {
                Row u = byId("user", x.l("user_id"));
                if (u == null) continue;
                Row v = userView(u, r.me).with("user_id", u.s("id"));
                for (String k : Arrays.asList("user_type", "read_fl", "comment_read_fl", "approval_st")) v.with(k, x.get(k));
                out.add(v);
            }
            return list(out);
        });
        route("/mobile/writing/updateWritingRead.do", r -> writingUser(r, "read_fl", "Y"));
        route("/mobile/writing/updateCommentRead.do", r -> writingUser(r, "comment_read_fl", "Y"));
        route("/mobile/writing/updateWritingApproval.do", r -> writingUser(r, "approval_st", r.p.get("approval_st")));
        route("/mobile/file/search.do", r -> list(fileViews(search("file", r))));
        route("/mobile/file/delLogicByRealPath.do", r -> {
            String path = r.v("real_path");
            if (path == null) return fail("파일 경로가 없습니다.");
            for (Row f : where("file", f -> eq(f.get("real_path"), path))) f.put("del_fl", "Y");
            for (List<Row> rows : tables.values())
                for (Row x : rows) {
                    for (String k : Arrays.asList("image_paths", "user_image_paths")) {
                        List<Object> paths = split(x.s(k));
                        if (paths.remove(path)) x.with(k, join(paths));
                    }
                    if (path.equals(x.s("req_img"))) x.with("req_img", split(x.s("image_paths")).isEmpty() ? null : split(x.s("image_paths")).get(0));
                }
            return ok(path);
        });
        route("/mobile/location/search.do", r -> list(search("location", r)));
        route("/mobile/location/updatePushAlarmLocation.do", r -> {
            sensing(r.v("tb_nm"), r.l("tb_id"), r.p.get("sensingLocationJson"));
            return ok(r.v("tb_id"));
        });
    }

    /** File rows as the server answers them: real_path is the stored file's URL. */
    static List<Row> fileViews(List<Row> files) {
        List<Row> out = new ArrayList<>();
        for (Row f : files) out.add(new Row(f).with("real_path", "http://127.0.0.1:" + PORT + "/" + f.s("real_path")));
        return out;
    }

    /** Stores image parts in image_paths, file parts as file rows, locationJson entries (with their snapshots) as location rows. */
    static void attach(Row row, Req r, String tb) {
        List<Object> images = split(row.s("image_paths"));
        images.addAll(storeAll(tb, r, "image"));
        row.with("image_paths", join(images));
        for (Part f : r.files)
            if (f.name.startsWith("file")) {
                int dot = f.filename.lastIndexOf('.');
                add("file", "tb_nm", tb, "tb_id", row.get("id"), "original_file_nm", f.filename, "real_path", store(tb, f),
                        "file_size", (long) f.data.length, "file_extension", dot < 0 ? "" : f.filename.substring(dot + 1));
            }
        List<JsonElement> locations = jsonArray(r.p.get("locationJson"));
        for (int i = 0; i < locations.size(); i++) {
            Row l = fromJson(locations.get(i)).with("id", null).with("tb_nm", tb).with("tb_id", row.get("id"));
            if (r.file("location" + (i + 1)) != null) l.put("image_path", store(tb, r.file("location" + (i + 1))));
            add("location", l);
        }
    }

    /** Replaces the sensing locations of a row with the sent JSON array. */
    static void sensing(String tb, long id, String json) {
        t("location").removeIf(l -> eq(l.get("tb_nm"), tb) && l.is("tb_id", id));
        for (JsonElement e : jsonArray(json)) add("location", fromJson(e).with("id", null).with("tb_nm", tb).with("tb_id", id));
    }

    static Map<String, Object> writingUser(Req r, String key, String value) {
        if (r.me == 0 || r.v("writing_id") == null) return fail("로그인이 필요합니다.");
        Row x = first("writing_user", w -> w.is("writing_id", r.l("writing_id")) && w.is("user_id", r.me));
        if (x == null) x = add("writing_user", "writing_id", r.l("writing_id"), "user_id", r.me);
        x.with(key, value).with("updated_time", now());
        return ok(x.get("id"));
    }

    /** When a scheduled post goes public: reserve_time read as yyyyMMddHHmm digits (0 = now). */
    static long published(Row w) {
        String d = digits(w.s("reserve_time"));
        if (d.length() < 8) return 0;
        try {
            return new java.text.SimpleDateFormat("yyyyMMddHHmm").parse((d + "0000").substring(0, 12)).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static Row writingView(Row w) {
        Row v = new Row(w);
        Row u = byId("user", w.l("user_id"));
        if (u != null) v.with("user_nm", u.get("user_nm")).with("profile_img", u.get("profile_img"));
        return v.with("created_time_format", format(w.l("created_time")));
    }

    // ------------------------------------------------------------------ request, requestoption, career

    static void requests() {
        route("/mobile/request/search.do", r -> {
            List<Row> out = new ArrayList<>();
            String kw = r.v("keyword");
            for (Row q : search("request", r, "parent_id", "transaction_type_in", "req_address_code", "level", "req_latitude", "req_longitude", "map_fl")) {
                Row v = requestView(q);
                if (r.v("parent_id") != null && !v.is("parent_id", r.l("parent_id"))) continue;
                if (r.v("transaction_type_in") != null && !has(r.v("transaction_type_in"), q.s("transaction_type"))) continue;
                if (r.i("level") > 0 && !inRegion(q.s("req_address_code"), r.v("req_address_code"), r.i("level"))) continue;
                if ("Y".equals(r.v("map_fl")) && !(q.d("req_latitude") > 0 && q.d("req_longitude") > 0)) continue;
                if (kw != null && !(contains(v, "title", kw) || contains(v, "content", kw) || contains(v, "req_address_details", kw)
                        || contains(v, "road", kw) || contains(v, "jibun", kw) || contains(v, "req_code_full_nm", kw))) continue;
                if (r.d("req_latitude") > 0 && r.d("req_longitude") > 0 && q.d("req_latitude") > 0)
                    v.put("distance", km(r.d("req_latitude"), r.d("req_longitude"), q.d("req_latitude"), q.d("req_longitude")));
                out.add(v);
            }
            return list(order(out, r.p.get("orderBy")));
        });
        route("/mobile/request/save.do", r -> {
            Row q = set(add("request"), r);
            if (q.get("user_id") == null) q.put("user_id", r.me);
            requestImages(q, r);
            return ok(q.get("id"));
        });
        route("/mobile/request/update.do", r -> {
            Row q = byId("request", r.l("id"));
            if (q == null) return fail("매물을 찾을 수 없습니다.");
            requestImages(set(q, r), r);
            return ok(q.get("id"));
        });
        route("/mobile/request/del.do", r -> ok(softDelete("request", r.ids("id"))));
        route("/mobile/request/updateSeeker.do", r -> {
            Row q = byId("request", r.l("id"));
            if (q == null || !q.live() || r.me == 0) return fail("배정받을 수 없는 요청입니다.");
            if (q.get("seeker_user_id") != null && !q.is("seeker_user_id", r.me)) return fail("이미 배정된 요청입니다.");
            q.with("seeker_user_id", r.me).with("matched_time", now());
            push(q.l("user_id"), payload("9", requestView(q)));
            return ok(q.get("id"));
        });
        route("/mobile/request/delSeeker.do", r -> {
            Row q = byId("request", r.l("id"));
            if (q == null || q.get("seeker_user_id") == null) return fail("배정자가 없습니다.");
            long seeker = q.l("seeker_user_id");
            q.with("seeker_user_id", null).with("matched_time", null);
            push(seeker, payload("10", requestView(q)));
            return ok(q.get("id"));
        });
        route("/mobile/request/searchMatchingCnt.do", r -> list(stats(where("request", q -> q.live() && q.get("matched_time") != null
                && inDates(q.l("matched_time"), r)), "req_address_code")));
        route("/mobile/requestoption/search.do", r -> {
            Row q = byId("request", r.l("request_id"));
            List<Row> out = new ArrayList<>();
            for (Row o : where("requestoption", o -> o.live() && o.is("category_id", r.l("category_id"))))
                out.add(new Row(o).with("check_fl", q != null && has(q.s("requestoption_ids"), o.s("id")) ? "Y" : "N"));
            return list(out);
        });
        route("/mobile/career/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : search("career", r)) {
                Row cat = byId("category", c.l("category_id"));
                Row v = new Row(c);
                if (cat != null) {
                    Row parent = byId("category", cat.l("parent_id"));
                    v.with("category_nm", cat.get("category_nm")).with("parent_id", cat.get("parent_id"))
                            .with("parent_category_nm", parent == null ? null : parent.get("category_nm"));
                }
                out.add(v);
            }
            return list(out);
        });
    }

    static void requestImages(Row q, Req r) {
        List<Object> images = split(q.s("image_paths"));
        images.addAll(storeAll("request", r, "image"));
        q.with("image_paths", join(images)).with("req_img", images.isEmpty() ? null : images.get(0));
    }

    static Row requestView(Row q) {
        Row v = new Row(q);
        Row cat = byId("category", q.l("category_id"));
        if (cat != null) {
            Row parent = byId("category", cat.l("parent_id"));
            v.with("category_nm", cat.get("category_nm")).with("parent_id", cat.get("parent_id"))
                    .with("parent_category_nm", parent == null ? null : parent.get("category_nm"));
        }
        Row reg = region(q.s("req_address_code"));
        if (reg != null) v.with("req_code_nm", reg.get("code_nm")).with("req_code_full_nm", reg.get("code_full_nm"));
        Row u = byId("user", q.l("user_id"));
        if (u != null) {
            for (String k : Arrays.asList("user_nm", "phone", "store_nm", "user_gb", "user_st", "admin_fl")) v.with(k, u.get(k));
            Row ur = region(u.s("address_code"));
            if (ur != null) v.with("code_nm", ur.get("code_nm"));
        }
        return v;
    }

    // ------------------------------------------------------------------ pushalarm, beacon, mail

    static void pushAlarms() {
        route("/mobile/pushalarm/savePushAlarm.do", r -> {
            Row a = set(add("pushalarm"), r, "keep_image_fl", "keep_file_fl", "keep_map_fl").with("user_id", r.me);
            if (!r.files.isEmpty()) attachment(a, r.files.get(0), "pushalarm");
            alarmLinks(a, r);
            alarmFanOut(a, r);
            return ok(a.get("id"));
        });
        route("/mobile/pushalarm/updatePushAlarm.do", r -> {
            Row a = byId("pushalarm", r.l("id"));
            if (a == null) return fail("푸시알림을 찾을 수 없습니다.");
            set(a, r, "keep_image_fl", "keep_file_fl", "keep_map_fl");
            String keep = r.p.get(a.l("msg_type") == 2 ? "keep_image_fl" : a.l("msg_type") == 3 ? "keep_file_fl" : "keep_map_fl");
            if (!r.files.isEmpty()) attachment(a, r.files.get(0), "pushalarm");
            else if (a.l("msg_type") == 1 || !"Y".equals(keep))
                a.with("attachment", null).with("attachment_nm", null).with("attachment_size", null);
            alarmLinks(a, r);
            if ("Y".equals(a.s("test_fl"))) alarmFanOut(a, r);
            return ok(a.get("id"));
        });
        route("/mobile/pushalarm/searchPushAlarm.do", r -> {
            List<Row> out = new ArrayList<>();
            if (r.v("uuid") != null) {
                List<Long> beacons = new ArrayList<>();
                for (Row b : where("beacon", b -> b.live() && uuid(b.s("uuid")).equals(uuid(r.v("uuid")))
                        && eq(b.get("major"), r.p.get("major")) && eq(b.get("minor"), r.p.get("minor"))))
                    beacons.add(b.l("id"));
                for (Row a : newestFirst(where("pushalarm", a -> a.live() && !"Y".equals(a.s("test_fl")) && targeted(a, r.l("user_id")))))
                    if (first("pushalarm_beacon", x -> x.is("pushalarm_id", a.l("id")) && beacons.contains(x.l("beacon_id"))) != null)
                        out.add(alarmView(a));
                return list(out);
            }
            for (Row a : newestFirst(search("pushalarm", r, "uuid", "major", "minor")))
                if (r.v("keyword") == null || contains(a, "title", r.v("keyword")) || contains(a, "msg", r.v("keyword"))) out.add(a);
            List<Row> views = new ArrayList<>();
            for (Row a : page(out, r)) views.add(alarmView(a));
            return list(views);
        });
        route("/mobile/pushalarm/searchPushAlarmByLocation.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row a : where("pushalarm", a -> a.live() && !"Y".equals(a.s("test_fl")) && a.d("radius") > 0 && targeted(a, r.l("user_id")))) {
                double best = -1;
                for (Row l : where("location", l -> eq(l.get("tb_nm"), "pushalarm") && l.is("tb_id", a.l("id")))) {
                    double d = km(r.d("latitude"), r.d("longitude"), l.d("latitude"), l.d("longitude"));
                    if (best < 0 || d < best) best = d;
                }
                if (best >= 0 && best * 1000 <= a.d("radius")) out.add(alarmView(a).with("distance", best));
            }
            out.sort(Comparator.comparingDouble((Row x) -> x.d("distance")));
            return list(out);
        });
        route("/mobile/pushalarm/searchPushAlarmMember.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row x : where("pushalarm_receiver", x -> x.is("pushalarm_id", r.l("pushalarm_id")))) {
                Row u = byId("user", x.l("user_id"));
                if (u != null) out.add(userView(u, r.me).with("user_id", u.s("id")).with("receive_fl", x.get("receive_fl")));
            }
            return list(out);
        });
        route("/mobile/pushalarm/searchPushAlarmBeacon.do", r -> list(alarmBeacons(r.l("pushalarm_id"))));
        route("/mobile/pushalarm/updatePushAlarmBeacon.do", r -> {
            beaconLinks(r.l("pushalarm_id"), r.ids("beacon_id"));
            return ok(r.v("pushalarm_id"));
        });
        route("/mobile/pushalarm/saveRead.do", r -> ok(set(add("pushalarm_read"), r).get("id")));
        route("/mobile/pushalarm/updateReceivePushAlarm.do", r -> {
            Row x = first("pushalarm_receiver", y -> y.is("pushalarm_id", r.l("pushalarm_id")) && y.is("user_id", r.me));
            if (x == null) return fail("수신 대상이 아닙니다.");
            x.with("receive_fl", "Y").with("received_time", now());
            return ok(x.get("id"));
        });
        // The app deletes advertisements through this path too; they share the alarms' ids (see advertisement/save.do).
        route("/mobile/pushalarm/del.do", r -> ok(softDelete("pushalarm", r.ids("id")) + softDelete("advertisement", r.ids("id"))));
        route("/mobile/beacon/save.do", r -> {
            Row b = r.v("id") == null ? add("beacon") : byId("beacon", r.l("id"));
            if (b == null) return fail("비콘을 찾을 수 없습니다.");
            set(b, r);
            return ok(b.get("id"));
        });
        route("/mobile/beacon/search.do", r -> list(search("beacon", r)));
        route("/mobile/beacon/del.do", r -> ok(softDelete("beacon", r.ids("id"))));
        route("/mail/send.do", r -> {
            Map<String, String> mail = new LinkedHashMap<>();
            mail.put("recipient", r.p.get("recipient"));
            mail.put("subject", r.p.get("subject"));
            mail.put("text", r.p.get("text"));
            mails.add(mail);
            return ok(mails.size());
        });
    }

    static void attachment(Row row, Part f, String dir) {
        row.with("attachment", store(dir, f)).with("attachment_nm", f.filename).with("attachment_size", (long) f.data.length);
    }

    /** Receivers, beacons and sensing locations of an alarm, replaced when their field was sent. */
    static void alarmLinks(Row a, Req r) {
        long id = a.l("id");
        if (r.p.containsKey("receiver_ids")) {
            t("pushalarm_receiver").removeIf(x -> x.is("pushalarm_id", id));
            for (long u : r.ids("receiver_ids")) add("pushalarm_receiver", "pushalarm_id", id, "user_id", u, "receive_fl", "N");
        }
        if (r.p.containsKey("beacon_ids")) beaconLinks(id, r.ids("beacon_ids"));
        if (r.p.containsKey("sensingLocationJson")) sensing("pushalarm", id, r.p.get("sensingLocationJson"));
    }

    /** GCM push type 4 to the receivers (a test send goes to its author only). */
    static void alarmFanOut(Row a, Req r) {
        Map<String, Object> p = payload("4", alarmView(a));
        if ("Y".equals(a.s("test_fl"))) push(r.me, p);
        else for (Row x : where("pushalarm_receiver", x -> x.is("pushalarm_id", a.l("id")))) push(x.l("user_id"), p);
    }

    static void beaconLinks(long alarm, List<Long> beacons) {
        t("pushalarm_beacon").removeIf(x -> x.is("pushalarm_id", alarm));
        for (long b : beacons) add("pushalarm_beacon", "pushalarm_id", alarm, "beacon_id", b);
    }

    static List<Row> alarmBeacons(long alarm) {
        List<Row> out = new ArrayList<>();
        for (Row x : where("pushalarm_beacon", x -> x.is("pushalarm_id", alarm))) {
            Row b = byId("beacon", x.l("beacon_id"));
            if (b != null && b.live()) out.add(b);
        }
        return out;
    }

    /** Whether an alarm is meant for the user: no user given, no receivers, or the user is one. */
    static boolean targeted(Row a, long user) {
        List<Row> rec = where("pushalarm_receiver", x -> x.is("pushalarm_id", a.l("id")));
        return user <= 0 || rec.isEmpty() || rec.stream().anyMatch(x -> x.is("user_id", user));
    }

    static Row alarmView(Row a) {
        long id = a.l("id");
        List<Row> rec = where("pushalarm_receiver", x -> x.is("pushalarm_id", id));
        Row v = new Row(a).with("member_cnt", rec.size()).with("unreceive_cnt", (int) rec.stream().filter(x -> !"Y".equals(x.s("receive_fl"))).count())
                .with("beacon_cnt", alarmBeacons(id).size())
                .with("location_cnt", where("location", l -> eq(l.get("tb_nm"), "pushalarm") && l.is("tb_id", id)).size());
        Row u = byId("user", a.l("user_id"));
        if (u != null) v.with("profile_img", u.get("profile_img")).with("bg_img", u.get("bg_img")).with("phone", u.get("phone"));
        return v;
    }

    static String uuid(String s) {
        return s == null ? "" : s.replace("-", "").toUpperCase();
    }

    // ------------------------------------------------------------------ advertisement, product, payment, coin, pay

    static void shop() {
        route("/mobile/advertisement/save.do", r -> {
            Row a = set(add("advertisement"), r).with("user_id", r.me).with("id", seq.merge("pushalarm", 1L, Long::sum));
            if (r.file("image1") != null) attachment(a, r.file("image1"), "advertisement");
            return ok(a.get("id"));
        });
        route("/mobile/advertisement/update.do", r -> {
            Row a = byId("advertisement", r.l("id"));
            if (a == null) return fail("수정할 광고를 알 수 없습니다.");
            set(a, r, "keep_image_fl");
            if (r.file("image1") != null) attachment(a, r.file("image1"), "advertisement");
            return ok(a.get("id"));
        });
        route("/mobile/advertisement/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row a : newestFirst(search("advertisement", r)))
                if (r.v("keyword") == null || contains(a, "advertise_nm", r.v("keyword")) || contains(a, "advertise_content", r.v("keyword"))) out.add(a);
            return list(page(out, r));
        });
        route("/mobile/product/save.do", r -> ok(set(add("product"), r).get("id")));
        route("/mobile/product/update.do", r -> {
            Row p = byId("product", r.l("id"));
            if (p == null) return fail("상품을 찾을 수 없습니다.");
            return ok(set(p, r).get("id"));
        });
        route("/mobile/product/del.do", r -> ok(softDelete("product", r.ids("id"))));
        route("/mobile/product/search.do", r -> {
            List<Row> out = search("product", r, "product_user_gb");
            // product_user_gb 0 is a product for every member
            out.removeIf(p -> r.v("product_user_gb") != null && p.l("product_user_gb") != 0 && p.l("product_user_gb") != r.l("product_user_gb"));
            return list(out);
        });
        route("/mobile/payment/save.do", r -> {
            Row p = first("product", x -> x.live() && eq(x.get("inapp_id"), r.v("inapp_id")));
            long user = r.l("user_id") > 0 ? r.l("user_id") : r.me;
            if (p == null || user == 0) return fail("결제할 수 없습니다.");
            Row pay = add("payment", "user_id", user, "product_id", p.get("id"), "product_nm", p.get("product_nm"), "inapp_id", p.get("inapp_id"),
                    "payment_gb", r.v("payment_gb") != null ? r.v("payment_gb") : p.get("payment_gb"),
                    "payment_price", r.p.containsKey("price") ? num(r.p.get("price")) : p.l("price"), "cancel_fl", "N");
            add("coin", "user_id", user, "payment_id", pay.get("id"), "payment_gb", pay.get("payment_gb"), "value", p.l("product_value"));
            return ok(pay.get("id"));
        });
        route("/mobile/payment/search.do", r -> list(newestFirst(search("payment", r))));
        route("/mobile/payment/cancel.do", r -> {
            Row pay = byId("payment", r.l("id"));
            if (pay == null || "Y".equals(pay.s("cancel_fl"))) return fail("취소할 수 없는 결제입니다.");
            pay.with("cancel_fl", "Y").with("updated_time", now());
            long value = 0;
            for (Row c : where("coin", c -> c.is("payment_id", pay.l("id")))) value += c.l("value");
            add("coin", "user_id", pay.get("user_id"), "payment_id", pay.get("id"), "payment_gb", pay.get("payment_gb"), "value", -value);
            return ok(pay.get("id"));
        });
        route("/mobile/payment/updatePaymentSt.do", r -> {
            Row pay = byId("payment", r.l("id"));
            if (pay == null) return fail("결제를 찾을 수 없습니다.");
            pay.with("payment_st", r.p.get("payment_st")).with("updated_time", now());
            return ok(pay.get("id"));
        });
        route("/mobile/payment/searchTotalPrice.do", r -> {
            long sum = 0;
            for (Row p : search("payment", r)) if (!"Y".equals(p.s("cancel_fl"))) sum += p.l("payment_price");
            return one("total_payment_price", sum);
        });
        route("/mobile/coin/search.do", r -> list(page(newestFirst(search("coin", r)), r)));
        route("/mobile/coin/searchSumValue.do", r -> {
            long user = r.l("user_id") > 0 ? r.l("user_id") : r.me, sum = 0;
            for (Row c : where("coin", c -> c.is("user_id", user))) sum += c.l("value");
            return one("sum_value", sum);
        });
        route("/mobile/pay/save.do", r -> ok(set(add("pay"), r).get("id")));
        route("/mobile/pay/search.do", r -> {
            String code = r.v("address_code"), all = r.v("address_code_all");
            List<Row> out = new ArrayList<>();
            for (Row p : where("pay", p -> p.live() && (code == null || eq(p.get("address_code"), code)) && (all == null || p.s("address_code") != null
                    && (all.startsWith(p.s("address_code").replaceAll("0+$", "")) || p.s("address_code").startsWith(all.replaceAll("0+$", "")))))) {
                Row reg = region(p.s("address_code"));
                out.add(new Row(p).with("code_nm", reg == null ? null : reg.get("code_nm")).with("code_full_nm", reg == null ? null : reg.get("code_full_nm")));
            }
            return list(out);
        });
        route("/mobile/pay/del.do", r -> ok(softDelete("pay", r.ids("id"))));
    }

    // ------------------------------------------------------------------ shared

    static List<Object> split(String list) {
        List<Object> out = new ArrayList<>();
        if (list != null) for (String s : list.split(",")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    /** A row from a JSON object sent by the app (primitive values as strings). */
    static Row fromJson(JsonElement e) {
        Row row = new Row();
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
                if (x.getValue().isJsonPrimitive()) row.put(x.getKey(), x.getValue().getAsString());
        return row;
    }

    static int softDelete(String table, List<Long> ids) {
        int n = 0;
        for (long id : ids) {
            Row row = byId(table, id);
            if (row == null) continue;
            row.with("del_fl", "Y").with("updated_time", now());
            n++;
        }
        return n;
    }

    /** Whether a time (epoch seconds) falls in the sent start_date..end_date (yyyyMMdd, inclusive). */
    static boolean inDates(long seconds, Req r) {
        String d = day(seconds);
        return (r.v("start_date") == null || d.compareTo(digits(r.v("start_date"))) >= 0)
                && (r.v("end_date") == null || d.compareTo(digits(r.v("end_date"))) <= 0);
    }

    /** Counts rows per province (level-1 region) of their code column, as Statistics rows. */
    static List<Row> stats(List<Row> rows, String codeKey) {
        Map<String, Row> by = new LinkedHashMap<>();
        for (Row x : rows) {
            String code = x.s(codeKey);
            String key = code == null || code.length() < 2 ? "" : code.substring(0, 2) + "00000000";
            Row reg = region(key);
            Row s = by.computeIfAbsent(key, k -> new Row().with("address_code", k).with("code_nm", reg == null ? "기타" : reg.get("code_nm"))
                    .with("code_full_nm", reg == null ? "기타" : reg.get("code_full_nm")).with("count", 0L));
            s.put("count", s.l("count") + 1);
        }
        return new ArrayList<>(by.values());
    }

    static String format(long seconds) {
        return new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm").format(new java.util.Date(seconds * 1000));
    }

    // ------------------------------------------------------------------ regions

    static Row region(String code) {
        return code == null ? null : first("address", a -> code.equals(a.s("code")));
    }

    /** Whether a legal-dong code lies in the region of another at a level (1: 2 digits, 2: 5, 3: all 10). */
    static boolean inRegion(String code, String region, int level) {
        if (code == null || region == null) return false;
        int n = level == 1 ? 2 : level == 2 ? 5 : 10;
        return code.length() >= n && region.length() >= n && code.substring(0, n).equals(region.substring(0, n));
    }

    // ------------------------------------------------------------------ reference data and counters

    static void reference() {
        route("/mobile/category/search.do", r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : search("category", r)) {
                if (!c.live()) continue;
                Row v = new Row(c);
                Row parent = byId("category", c.l("parent_id"));
                if (parent != null) v.put("parent_category_nm", parent.get("category_nm"));
                out.add(v);
            }
            return list(out);
        });
        route("/mobile/hits/save.do", r -> ok(add("hits", "user_id", r.me).get("id")));
        route("/mobile/programinfo/search.do", r -> list(search("programinfo", r)));
        route("/mobile/hits/searchCount.do", r -> {
            String today = day(now());
            return list(Arrays.asList(new Row().with("count", t("hits").size())
                    .with("today_count", where("hits", h -> day(h.l("created_time")).equals(today)).size())));
        });
        route("/mobile/category/save.do", r -> ok(set(add("category", "parent_id", 0L), r).get("id")));
        route("/mobile/category/update.do", r -> {
            Row c = byId("category", r.l("id"));
            if (c == null) return fail("수정할 분류를 알 수 없습니다.");
            return ok(set(c, r).get("id"));
        });
        route("/mobile/category/del.do", r -> ok(softDelete("category", r.ids("id"))));
        route("/mobile/address/search.do", r -> {
            List<Row> out = where("address", a -> (r.v("level") == null || eq(a.get("level"), r.v("level")))
                    && (r.v("parent_code") == null || eq(a.get("parent_code"), r.v("parent_code"))));
            out.sort(Comparator.comparing((Row a) -> a.s("code")));
            return list(out);
        });
        route("/mobile/company/search.do", r -> list(search("company", r)));
        route("/mobile/eventday/search.do", r -> list(search("eventday", r)));
    }

    /**
     * The road-address search page (the shape GetAddressTask scrapes) over the roadaddress table,
     * whose rows hold the Address fields addressWay, address, postNumber, detailBuilding, x, y, z.
     */
    static String roadAddressPage(Map<String, String> q) {
        String kw = q.get("searchKeyword") == null ? "" : q.get("searchKeyword").trim();
        List<Row> hits = new ArrayList<>();
        rows:
        for (Row a : t("roadaddress")) {
            String text = a.s("addressWay") + " " + a.s("address") + " " + a.s("detailBuilding");
            for (String w : kw.split("\\s+")) if (!text.contains(w)) continue rows;
            if (!kw.isEmpty()) hits.add(a);
        }
        int per = (int) Math.max(1, num(q.get("countPerPage"))), pageNo = (int) Math.max(1, num(q.get("currentPage")));
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>\n");
        sb.append("<div class=\"result\">검색결과 총 ").append(hits.size()).append("건</div>\n<div class=\"section-search\"><ul>\n");
        for (Row a : hits.subList(Math.min(hits.size(), (pageNo - 1) * per), Math.min(hits.size(), pageNo * per))) {
            sb.append("<li class=\"list\">\n<div class=\"st\">").append(html(a.s("addressWay"))).append("</div>\n");
            sb.append("<div class=\"num\">").append(html(a.s("address"))).append("</div>\n");
            sb.append("<div class=\"post\"><span>").append(html(a.s("postNumber"))).append("</span></div>\n<div class=\"add-info\">");
            if (a.s("detailBuilding") != null)
                sb.append("<img alt=\"상세건물명 보기\" onclick=\"showDetail('").append(html(a.s("detailBuilding"))).append("','1')\">");
            sb.append("</div>\n<div class=\"add-info\"><a href=\"javascript:goMapLocation('").append(str(a.get("x"))).append("','")
                    .append(str(a.get("y"))).append("','").append(a.s("z") == null ? "" : html(a.s("z"))).append("')\">지도</a></div>\n</li>\n");
        }
        return sb.append("</ul></div>\n</body></html>\n").toString();
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static Row add(String table) {
        return StubServer.add(table, new Row());
    }

    /** Reference rows the app reads but never writes. */
    static void seed() {
        String[][] regions = {
                {"1100000000", "", "1", "서울특별시", "서울특별시"},
                {"1111000000", "1100000000", "2", "종로구", "서울특별시 종로구"},
                {"1111010100", "1111000000", "3", "청운동", "서울특별시 종로구 청운동"},
                {"1168000000", "1100000000", "2", "강남구", "서울특별시 강남구"},
                {"1168010100", "1168000000", "3", "역삼동", "서울특별시 강남구 역삼동"},
                {"1168010500", "1168000000", "3", "삼성동", "서울특별시 강남구 삼성동"},
                {"2600000000", "", "1", "부산광역시", "부산광역시"},
                {"2635000000", "2600000000", "2", "해운대구", "부산광역시 해운대구"},
                {"2635010500", "2635000000", "3", "우동", "부산광역시 해운대구 우동"},
                {"2800000000", "", "1", "인천광역시", "인천광역시"},
                {"2820000000", "2800000000", "2", "남동구", "인천광역시 남동구"},
                {"2820010100", "2820000000", "3", "구월동", "인천광역시 남동구 구월동"}};
        for (String[] a : regions)
            add("address", "code", a[0], "parent_code", a[1].isEmpty() ? null : a[1], "level", Integer.valueOf(a[2]), "code_nm", a[3], "code_full_nm", a[4]);
        String[][] categories = {{"주거용", "0"}, {"상업용", "0"}, {"아파트", "1"}, {"빌라", "1"}, {"원룸", "1"}, {"상가", "2"}, {"사무실", "2"}};
        for (String[] c : categories) add("category", "category_nm", c[0], "parent_id", Long.valueOf(c[1]));
        String[] options = {"엘리베이터", "주차", "에어컨", "베란다"};
        for (int i = 0; i < options.length; i++)
            for (long cat = 1; cat <= 2; cat++) add("requestoption", "category_id", cat, "option_nm", options[i], "code", "OPT" + (i + 1));
        String[][] modes = {{"자유게시판", "1", "Y"}, {"공지사항", "4", "N"}, {"사진게시판", "2", "Y"}};
        for (int i = 0; i < modes.length; i++)
            add("writingmode", "writingmode_nm", modes[i][0], "writing_mode", Integer.valueOf(modes[i][1]), "use_fl", "Y", "comment_fl", modes[i][2], "order", i + 1);
        String[][] roles = {{"공지사항 관리", "ROLE_NOTICE_MANAGEMENT", "1"}, {"그룹 관리", "ROLE_GROUP_MANAGEMENT", "1"},
                {"회원 관리", "ROLE_USER_MANAGEMENT", "1"}, {"권한 관리", "ROLE_AUTHORITY_MANAGEMENT", "1"},
                {"파일 관리", "ROLE_FILE_MANAGEMENT", "1"}, {"글 관리", "ROLE_WRITING_MANAGEMENT", "2"}};
        for (String[] a : roles) add("authority", "authority_nm", a[0], "role_nm", a[1], "authority_type", Integer.valueOf(a[2]));
        String[][] roads = {
                {"서울특별시 강남구 테헤란로 152 (역삼동)", "서울특별시 강남구 역삼동 737", "06236", "강남파이낸스센터", "127.0363", "37.5000"},
                {"서울특별시 중구 세종대로 110 (태평로1가)", "서울특별시 중구 태평로1가 31", "04524", "서울특별시청", "126.9780", "37.5665"},
                {"부산광역시 해운대구 해운대해변로 264 (우동)", "부산광역시 해운대구 우동 1411", "48099", null, "129.1604", "35.1587"}};
        for (String[] a : roads)
            add("roadaddress", "addressWay", a[0], "address", a[1], "postNumber", a[2], "detailBuilding", a[3], "x", Double.valueOf(a[4]), "y", Double.valueOf(a[5]), "z", "0");
        String[] ranks = {"대표", "부장", "과장", "대리", "사원"};
        for (int i = 0; i < ranks.length; i++) add("rank", "rank_nm", ranks[i], "level", i + 1);
    }
}
