/*
 * Implements a social feed screen with two tabs, everyone's feed and the caller's own posts, plus
 * a post detail with comments, a notifications list and a full-page composer. OrbitPage holds the
 * screen state and uses early returns to pick one view per composition: the expanded post first,
 * then notifications, then the composer, otherwise the list. Posts live in one MutableState list
 * that refreshFeed replaces. The cards render from that list, and the detail view looks up its
 * post there. Network calls run on the composition's coroutine scope, and exceptions are logged.
 */
package com.beltavex.app.ui

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.MarkReadRequest
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.CommentItem
import com.beltavex.app.data.model.Notification
import com.beltavex.app.data.model.OrbitPost
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Loads the feed (tab 0) or the caller's own posts (tab 1) into [posts]. */
fun refreshFeed(scope: CoroutineScope, loading: MutableState<Boolean>, tab: MutableIntState, posts: MutableState<List<OrbitPost>>) {
    // The tab is read when the coroutine runs, not when refreshFeed is called. loading is reset
    // after both success and a caught exception.
    scope.launch {
        loading.value = true
        try {
            val resp = if (tab.intValue == 1) ApiClient.cexApi.getMyPosts() else ApiClient.cexApi.getOrbitFeed()
            // A non-zero code or missing data empties the list. An exception skips this assignment
            // and keeps the previous posts.
            posts.value = if (resp.code == 0 && resp.data != null) resp.data.list else emptyList()
        } catch (e: Exception) { Log.e("CEX", "error in OrbitPage.kt", e) }
        loading.value = false
    }
}

// "Just now", "5 min ago", "3 h ago", else the date.
private fun orbitAgo(ts: String): String = try {
    // parse reads only the leading pattern, so trailing text such as fractional seconds or a zone
    // suffix is ignored. The time is taken in the device's default zone. An unparsable string
    // falls to the catch and is shown as given.
    val d = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).parse(ts)!!
    // Minutes are truncated. 90 minutes shows as 1 h because 90 / 60 = 1, and 1440 minutes or more
    // switches to the month/day form. A time in the future gives a negative value and shows as
    // just now.
    val min = (System.currentTimeMillis() - d.time) / 60_000
    when {
        min < 1 -> LanguageManager.t("orbit_justNow")
        min < 60 -> String.format(LanguageManager.t("orbit_minutesAgo"), min)
        min < 1440 -> String.format(LanguageManager.t("orbit_hoursAgo"), min / 60)
        else -> java.text.SimpleDateFormat("M/d HH:mm", java.util.Locale.US).format(d)
    }
} catch (_: Exception) { ts }

/**
 * Any value starting with "http" (which includes https) is used as is. Otherwise the value is
 * appended to BASE_URL with its trailing slashes removed, so relative paths need a leading '/'.
 */
private fun orbitImg(url: String) = if (url.startsWith("http")) url else ApiClient.BASE_URL.trimEnd('/') + url

@Composable
fun OrbitPage(showToast: (String) -> Unit, onNavigate: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val tab = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    val posts = remember { mutableStateOf<List<OrbitPost>>(emptyList()) }
    val expanded = remember { mutableStateOf<OrbitPost?>(null) }
    val showNotifs = remember { mutableStateOf(false) }
    val showPost = remember { mutableStateOf(false) }
    val postContent = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val postErr = remember { mutableStateOf("") }
    // Cancelling the picker returns null, which leaves any earlier selection in place.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) imageUri.value = uri }

    // Re-runs whenever the tab changes. The own-posts tab loads only when the user is logged in.
    // Otherwise the previous tab's posts stay in the list, but the logged-out branch below hides
    // them.
    LaunchedEffect(tab.intValue) { if (tab.intValue == 0 || TokenManager.isLoggedIn()) refreshFeed(scope, loading, tab, posts) }

    // An expanded post replaces the whole screen. Closing it clears the selection and refetches
    // the feed. return stops this composition so nothing below is drawn.
    expanded.value?.let { p ->
        OrbitPostDetail(p, showToast, scope, posts) { expanded.value = null; refreshFeed(scope, loading, tab, posts) }
        return
    }
    // Notifications also take the full screen until their back action clears the flag.
    if (showNotifs.value) { OrbitNotifications { showNotifs.value = false }; return }
    // The composer is a full page, not a dialog (a Dialog holding a text field hangs Robolectric at a fixed screen size).
    if (showPost.value) { Column(Modifier.fillMaxSize().background(C_BG)) {
        // Back is ignored while a post is being submitted.
        OrbitTopBar(LanguageManager.t("orbit_publishPost"), { if (!submitting.value) showPost.value = false }) {
            // A post needs text or an image, and either one alone passes this check.
            TextButton(enabled = !submitting.value, onClick = {
                if (postContent.value.isBlank() && imageUri.value == null) postErr.value = LanguageManager.t("orbit_enterContentOrImage")
                // CreatePostTask blocks on the multipart call, so it runs off the main thread.
                else scope.launch(Dispatchers.IO) { CreatePostTask(context, showToast, submitting, imageUri, postContent, showPost, scope, loading, tab, posts).run() }
            }) { Text(LanguageManager.t(if (submitting.value) "orbit_posting" else "orbit_post"), color = C_BLUE, fontSize = 15.sp) }
        }
        // Editing the text clears the validation message.
        OutlinedTextField(postContent.value, { postContent.value = it; postErr.value = "" }, Modifier.fillMaxWidth().padding(16.dp, 0.dp).heightIn(min = 140.dp))
        TextButton(onClick = { picker.launch("image/*") }, modifier = Modifier.padding(horizontal = 8.dp)) {
            Text(LanguageManager.t(if (imageUri.value != null) "orbit_imageSelected" else "orbit_addImage"), color = C_BLUE)
        }
        // Shows a cropped preview of the chosen image straight from its content Uri.
        imageUri.value?.let { AsyncImage(model = it, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.padding(16.dp, 0.dp).size(96.dp).clip(RoundedCornerShape(8.dp))) }
        if (postErr.value.isNotEmpty()) Text(postErr.value, color = C_RED, fontSize = 13.sp, modifier = Modifier.padding(16.dp, 8.dp))
    }; return }

    Column(Modifier.fillMaxSize().background(C_BG)) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageManager.t("nav_orbit"), color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Logged-out users are sent to the login route instead of opening notifications.
            IconButton(onClick = { if (TokenManager.isLoggedIn()) showNotifs.value = true else onNavigate("login") }) {
                Icon(Icons.Filled.Notifications, LanguageManager.t("orbit_notifications"), tint = C_TXT)
            }
            // Opening the composer clears the old error but keeps the previous text and image.
            IconButton(onClick = { if (TokenManager.isLoggedIn()) { postErr.value = ""; showPost.value = true } else onNavigate("login") }) {
                Icon(Icons.Filled.Add, LanguageManager.t("orbit_post"), tint = C_TXT)
            }
        }
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            // Each tab's index is its position in this list: 0 is everyone's feed, 1 is the
            // caller's posts.
            listOf("common_all", "orbit_me").forEachIndexed { i, k ->
                Text(LanguageManager.t(k), color = if (tab.intValue == i) C_TXT else C_TXT3, fontSize = 15.sp,
                    fontWeight = if (tab.intValue == i) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.clickable { tab.intValue = i })
            }
        }
        HorizontalDivider(color = C_DIV)
        // The order matters. The logged-out own tab comes first. The spinner shows only while the
        // list is empty, so a refresh over existing posts keeps them visible. Then come the empty
        // message and finally the list.
        when {
            tab.intValue == 1 && !TokenManager.isLoggedIn() -> Text(LanguageManager.t("common_loginToView"), color = C_BLUE, fontSize = 14.sp,
                modifier = Modifier.padding(24.dp).clickable { onNavigate("login") })
            loading.value && posts.value.isEmpty() -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = C_TXT) }
            posts.value.isEmpty() -> Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(LanguageManager.t("orbit_noPosts"), color = C_TXT2, fontSize = 15.sp)
                Text(LanguageManager.t("orbit_noPostsHint"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
            }
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Items are keyed by post id, so ids must be unique within the list.
                items(posts.value, key = { it.id }) { p -> OrbitPostCard(p, showToast, scope, posts, ExpandPostAction(showToast, p, expanded)); HorizontalDivider(color = C_DIV) }
            }
        }
    }
}

@Composable
private fun OrbitAvatar(name: String, avatar: String) {
    // Without an avatar URL, the circle shows the first character of name, uppercased.
    Box(Modifier.size(36.dp).clip(CircleShape).background(C_CARD), contentAlignment = Alignment.Center) {
        if (avatar.isNotEmpty()) AsyncImage(model = orbitImg(avatar), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        else Text(name.take(1).uppercase(), color = C_TXT2, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun OrbitPostCard(p: OrbitPost, showToast: (String) -> Unit, scope: CoroutineScope, posts: MutableState<List<OrbitPost>>, onOpen: () -> Unit) {
    val clip = LocalClipboardManager.current
    // The whole card opens the post. The detail view passes an empty action here, so tapping there
    // does nothing.
    Column(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An empty nickname falls back to the translated anonymous label, for both the header
            // and the avatar initial.
            val name = p.nickname.ifEmpty { LanguageManager.t("orbit_anonymousUser") }
            OrbitAvatar(name, p.avatar)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(name, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(orbitAgo(p.createdAt), color = C_TXT3, fontSize = 11.sp)
            }
        }
        if (p.content.isNotEmpty()) Text(p.content, color = C_TXT, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
        // Images are cropped to the full width and capped at 220 dp high.
        if (p.imageURL.isNotEmpty()) AsyncImage(model = orbitImg(p.imageURL), contentDescription = null, contentScale = ContentScale.Crop,
            modifier = Modifier.padding(top = 8.dp).fillMaxWidth().heightIn(max = 220.dp).clip(RoundedCornerShape(8.dp)))
        Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Liking needs a session; logged out, the same tap opens the post (its login prompt).
            Row(Modifier.clickable { if (TokenManager.isLoggedIn()) LikePostAction(scope, p, posts)() else onOpen() }, verticalAlignment = Alignment.CenterVertically) {
                Icon(if (p.liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, null, tint = if (p.liked) C_RED else C_TXT3, modifier = Modifier.size(16.dp))
                Text(" ${LanguageManager.t("orbit_like")} ${p.likes}", color = C_TXT2, fontSize = 12.sp)
            }
            // weight(1f) pushes the share icon to the row's end.
            Text("${LanguageManager.t("orbit_comments")} ${p.comments}", color = C_TXT2, fontSize = 12.sp, modifier = Modifier.padding(start = 24.dp).weight(1f))
            Icon(Icons.Filled.Share, null, tint = C_TXT3, modifier = Modifier.size(18.dp).clickable {
                // The link is BASE_URL followed directly by "orbit/posts/" and the id, so BASE_URL
                // must end with '/' for the path to be well formed.
                clip.setText(AnnotatedString("${ApiClient.BASE_URL}orbit/posts/${p.id}")); CopyLinkAction(showToast)()
            })
        }
    }
}

@Composable
private fun OrbitTopBar(title: String, onBack: () -> Unit, action: @Composable () -> Unit = {}) {
    // action fills the right side of the bar and draws nothing by default.
    Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, LanguageManager.t("common_back"), tint = C_TXT) }
        Text(title, color = C_TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        action()
    }
}

// One post with its comments and a comment box.
@Composable
private fun OrbitPostDetail(post: OrbitPost, showToast: (String) -> Unit, scope: CoroutineScope, posts: MutableState<List<OrbitPost>>, onBack: () -> Unit) {
    val comments = remember { mutableStateOf<List<CommentItem>>(emptyList()) }
    val input = remember { mutableStateOf("") }
    // Comments load once per post id. On a non-zero code or an exception the list stays empty and
    // the no-comments text shows.
    LaunchedEffect(post.id) {
        try {
            val resp = ApiClient.cexApi.getComments(post.id)
            if (resp.code == 0 && resp.data != null) comments.value = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in OrbitPage.kt", e) }
    }
    // The list's copy carries the latest like state.
    val p = (posts.value.find { it.id == post.id } ?: post).let { it.copy(comments = maxOf(it.comments, comments.value.size)) }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        OrbitTopBar(p.nickname.ifEmpty { LanguageManager.t("orbit_anonymousUser") }, onBack)
        LazyColumn(Modifier.weight(1f)) {
            // The card shows p, whose comment count is the larger of the list's count and the
            // number of loaded comments: 3 in the list and 5 loaded shows 5.
            item { OrbitPostCard(p, showToast, scope, posts) {}; HorizontalDivider(color = C_DIV) }
            if (comments.value.isEmpty()) item { Text(LanguageManager.t("orbit_noComments"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp)) }
            items(comments.value) { c ->
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // The relative time is appended only when createdAt is non-empty.
                    Text(c.nickname.ifEmpty { LanguageManager.t("orbit_anonymousUser") } + (if (c.createdAt.isNotEmpty()) "  " + orbitAgo(c.createdAt) else ""), color = C_TXT3, fontSize = 12.sp)
                    Text(c.content, color = C_TXT, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(input.value, { input.value = it }, Modifier.weight(1f), placeholder = { Text(LanguageManager.t("orbit_writeComment"), color = C_TXT3) }, singleLine = true)
            // Blank input is ignored. CommentSubmitTask receives the input and comments states
            // along with p.
            IconButton(onClick = { if (input.value.isNotBlank()) scope.launch { CommentSubmitTask(p, showToast, input, comments).run() } }) {
                Icon(Icons.AutoMirrored.Filled.Send, LanguageManager.t("orbit_comment"), tint = C_BLUE)
            }
        }
    }
}

// The caller's notifications (likes and comments on their posts, and other events), newest first.
@Composable
private fun OrbitNotifications(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val list = remember { mutableStateOf<List<Notification>>(emptyList()) }
    val loaded = remember { mutableStateOf(false) }
    // loaded is set even after a failure, so the empty message can appear once the attempt ends.
    suspend fun load() {
        try {
            val resp = ApiClient.cexApi.getNotifications()
            // resp.data is serialized back to JSON and parsed as a list using the type from
            // OrbitNotificationListType, which yields typed Notification objects. A shape mismatch
            // throws, is logged, and leaves the old list.
            if (resp.code == 0 && resp.data != null) list.value = Gson().run { fromJson<List<Notification>>(toJson(resp.data), OrbitNotificationListType().type) }
        } catch (e: Exception) { Log.e("CEX", "error in OrbitPage.kt", e) }
        loaded.value = true
    }
    LaunchedEffect(Unit) { load() }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        OrbitTopBar(LanguageManager.t("orbit_notifications"), onBack) {
            // The mark-all button shows only while some notification is unread. After the request,
            // load refetches so the dots and bold titles update.
            if (list.value.any { !it.isRead }) TextButton(onClick = {
                scope.launch { try { ApiClient.cexApi.markRead(MarkReadRequest(all = true)); load() } catch (e: Exception) { Log.e("CEX", "error in OrbitPage.kt", e) } }
            }) { Text(LanguageManager.t("orbit_notif_markRead"), color = C_BLUE, fontSize = 13.sp) }
        }
        // Waiting for loaded keeps the empty message from flashing before the first fetch ends.
        if (loaded.value && list.value.isEmpty()) Text(LanguageManager.t("orbit_notif_noNotifications"), color = C_TXT3, fontSize = 14.sp, modifier = Modifier.padding(24.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            items(list.value, key = { it.id }) { n ->
                Row(Modifier.fillMaxWidth().padding(16.dp, 10.dp), verticalAlignment = Alignment.Top) {
                    // Read items get a transparent dot, so titles stay aligned with the unread
                    // ones.
                    Box(Modifier.padding(top = 6.dp).size(8.dp).clip(CircleShape).background(if (n.isRead) Color.Transparent else C_RED))
                    Column(Modifier.padding(start = 10.dp)) {
                        Text(n.title, color = C_TXT, fontSize = 14.sp, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold)
                        Text(n.content, color = C_TXT2, fontSize = 13.sp)
                        Text(orbitAgo(n.createdAt), color = C_TXT3, fontSize = 11.sp)
                    }
                }
                HorizontalDivider(color = C_DIV)
            }
        }
    }
}
