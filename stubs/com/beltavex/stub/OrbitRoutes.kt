// Stand-in for the exchange backend (not the real server): Orbit posts, comments and likes per user; seed in stubs/seed-orbit.json.
package com.beltavex.stub

object OrbitRoutes : Area {
    /** A post; a seeded author that is not a user keeps its own name and avatar. */
    class Post(val id: Long, val uid: Long, val name: String, val avatar: String, val content: String, val image: String, val at: Long, val baseLikes: Int) {
        val likedBy = mutableSetOf<Long>(); val comments = mutableListOf<Map<String, Any>>()
        val likes get() = baseLikes + likedBy.size
    }
    val posts = mutableListOf<Post>()

    private fun author(uid: Long, name: String, avatar: String) = Db.users.find { it.id == uid }?.let { it.nickname to it.avatar } ?: (name to avatar)
    private fun comment(uid: Long, name: String, content: String, at: Long) =
        mapOf("id" to Db.nextId(), "user_id" to uid, "content" to content, "nickname" to author(uid, name, "").first, "created_at" to Db.now(at))
    private fun json(p: Post, me: User?) = author(p.uid, p.name, p.avatar).let { (n, a) ->
        mapOf("id" to p.id, "user_id" to p.uid, "content" to p.content, "image_url" to p.image, "status" to 1, "likes" to p.likes, "comments" to p.comments.size,
            "views" to 0, "created_at" to Db.now(p.at), "nickname" to n, "avatar" to a, "liked" to (me != null && me.id in p.likedBy))
    }
    private fun post(r: Req) = posts.find { it.id.toString() == r.s("post_id") } ?: fail(1, "post not found")
    private fun list(l: List<Post>, me: User?, page: Int = 1, size: Int = 20) =
        mapOf("list" to l.sortedByDescending { it.at }.drop((page - 1) * size).take(size).map { json(it, me) }, "total" to l.size, "page" to page)
    /** Tells a post's author what another user did to it. */
    private fun notify(p: Post, u: User, title: String, what: String) { if (p.uid != u.id) NotificationRoutes.add(p.uid, "orbit", title, "${u.nickname} $what") }

    override fun reset() {
        posts.clear()
        val now = System.currentTimeMillis()
        Seed.file("seed-orbit.json").arr("posts").forEach { j ->
            val p = Post(Db.nextId(), j.num("user_id").toLong(), j.str("nickname"), j.str("avatar"), j.str("content"), j.str("image_url"),
                now - (j.num("minutes_ago") * 60_000).toLong(), j.num("likes").toInt())
            j.arr("comments").forEach { c -> p.comments += comment(c.num("user_id").toLong(), c.str("nickname"), c.str("content"), p.at + 60_000) }
            posts += p
        }
    }

    override fun register() {
        Router.get("api/v1/orbit/feed") { r -> list(posts, r.user, r.q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1, r.q("page_size")?.toIntOrNull()?.coerceIn(1, 100) ?: 20) }
        Router.get("api/v1/orbit/my-posts") { r -> val u = r.me(); list(posts.filter { it.uid == u.id }, u, size = 100) }
        // JSON {content} or multipart content + image
        Router.post("api/v1/orbit/posts") { r ->
            val u = r.me()
            val content = (r.parts.find { it.name == "content" }?.bytes?.decodeToString() ?: r.s("content")).trim()
            val img = r.parts.find { it.name == "image" }?.also { if (!it.type.startsWith("image/")) fail(1, "only images can be attached") }
            if (content.isEmpty() && img == null) fail(1, "content or image required")
            if (content.length > 1000) fail(1, "content too long")
            Post(Db.nextId(), u.id, u.nickname, u.avatar, content, img?.let(Db::saveImage) ?: "", System.currentTimeMillis(), 0).also { posts += it }.let { json(it, u) }
        }
        Router.get("api/v1/orbit/comments") { r -> mapOf("list" to post(r).comments) }
        Router.post("api/v1/orbit/comment") { r ->
            val u = r.me(); val p = post(r); val content = r.s("content").trim()
            if (content.isEmpty()) fail(1, "empty comment")
            comment(u.id, u.nickname, content, System.currentTimeMillis()).also { p.comments += it; notify(p, u, "New comment", "commented: $content") }
        }
        // toggles the caller's like
        Router.post("api/v1/orbit/like") { r ->
            val u = r.me(); val p = post(r)
            val liked = p.likedBy.add(u.id) || !p.likedBy.remove(u.id)
            if (liked) notify(p, u, "New like", "liked your post")
            mapOf("liked" to liked, "likes" to p.likes)
        }
    }
}
