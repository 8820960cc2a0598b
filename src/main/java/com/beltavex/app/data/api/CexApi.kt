/*
 * Declares the HTTP contract between the app and its exchange backend: each method pairs a verb
 * and a relative path with query, path, header, multipart or body arguments and names the type the
 * JSON reply is parsed into, nearly always wrapped in ApiResponse. Retrofit turns the interface
 * into a working client at runtime, so every call here is independent and the interface keeps no
 * state between calls. Suspend methods are awaited from a coroutine and hand back the parsed
 * wrapper directly. The three chat methods instead return a Call that does nothing until the
 * caller executes or enqueues it. Any ordering between related calls is left to the caller and the
 * server.
 */
package com.beltavex.app.data.api

import com.beltavex.app.data.model.AccountBalance
import com.beltavex.app.data.model.AgentCommission
import com.beltavex.app.data.model.AgentInfo
import com.beltavex.app.data.model.AgentInvitee
import com.beltavex.app.data.model.Announcement
import com.beltavex.app.data.model.ApiResponse
import com.beltavex.app.data.model.AssetLogList
import com.beltavex.app.data.model.AssetsOverview
import com.beltavex.app.data.model.AuthResponse
import com.beltavex.app.data.model.C2CNotificationList
import com.beltavex.app.data.model.ChatImageUploadResult
import com.beltavex.app.data.model.CommentList
import com.beltavex.app.data.model.CreateOtcOrderRequest
import com.beltavex.app.data.model.DepositAddress
import com.beltavex.app.data.model.DepositList
import com.beltavex.app.data.model.EarnHistoryList
import com.beltavex.app.data.model.EarnPosition
import com.beltavex.app.data.model.EarnProduct
import com.beltavex.app.data.model.EarnProductDetail
import com.beltavex.app.data.model.EarnSubscribeReq
import com.beltavex.app.data.model.EarnSubscribeResp
import com.beltavex.app.data.model.EarnSummary
import com.beltavex.app.data.model.FavoriteList
import com.beltavex.app.data.model.FeatureFlagsData
import com.beltavex.app.data.model.FollowList
import com.beltavex.app.data.model.InviteData
import com.beltavex.app.data.model.InviteStats
import com.beltavex.app.data.model.Invitee
import com.beltavex.app.data.model.KYCData
import com.beltavex.app.data.model.KlineResponse
import com.beltavex.app.data.model.LeaderboardEntry
import com.beltavex.app.data.model.LoginRequest
import com.beltavex.app.data.model.OAuthProvider
import com.beltavex.app.data.model.OptionPriceData
import com.beltavex.app.data.model.OptionStatsData
import com.beltavex.app.data.model.OrbitFeed
import com.beltavex.app.data.model.OrbitPost
import com.beltavex.app.data.model.OrderBookResponse
import com.beltavex.app.data.model.OrderItem
import com.beltavex.app.data.model.OrderResponse
import com.beltavex.app.data.model.OtcAdList
import com.beltavex.app.data.model.OtcChatList
import com.beltavex.app.data.model.OtcMerchant
import com.beltavex.app.data.model.OtcOrder
import com.beltavex.app.data.model.OtcOrderList
import com.beltavex.app.data.model.PaymentQRData
import com.beltavex.app.data.model.PlaceOrderRequest
import com.beltavex.app.data.model.PositionItem
import com.beltavex.app.data.model.PresetAvatar
import com.beltavex.app.data.model.Promotion
import com.beltavex.app.data.model.PromotionItem
import com.beltavex.app.data.model.RegisterModesResponse
import com.beltavex.app.data.model.RegisterRequest
import com.beltavex.app.data.model.SendChatRequest
import com.beltavex.app.data.model.StockAccountStatus
import com.beltavex.app.data.model.StockAccountSummaryData
import com.beltavex.app.data.model.StockCompanyInfo
import com.beltavex.app.data.model.StockKlineData
import com.beltavex.app.data.model.StockOrderData
import com.beltavex.app.data.model.StockPositionsData
import com.beltavex.app.data.model.StockSymbolInfo
import com.beltavex.app.data.model.StockTickerData
import com.beltavex.app.data.model.StockTransferRequest
import com.beltavex.app.data.model.StockWatchlistCheck
import com.beltavex.app.data.model.StockWatchlistItem
import com.beltavex.app.data.model.Strategy
import com.beltavex.app.data.model.StrategySubscription
import com.beltavex.app.data.model.TickerListResponse
import com.beltavex.app.data.model.TraderList
import com.beltavex.app.data.model.TwoFASetupResponse
import com.beltavex.app.data.model.UserInfo
import com.beltavex.app.data.model.VipStatus
import com.beltavex.app.data.model.WithdrawList
import com.beltavex.app.data.model.WithdrawLog

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves each one against the configured base URL and
 * keeps any path prefix that URL already has. For suspend methods with a non-2xx reply, Retrofit
 * throws an HttpException instead of returning a wrapper, so callers must handle both that
 * exception and whatever failure the wrapper itself reports.
 */
interface CexApi {

    // ═══════════════════════════════════════
    //  Auth — /api/v1/...
    // ═══════════════════════════════════════

    @POST("api/v1/login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<AuthResponse>

    /**
     * Returns the same AuthResponse type as login, so one code path can handle the result of
     * either sign-in or sign-up.
     */
    @POST("api/v1/register")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<AuthResponse>

    /**
     * The body is a free-form string map, so the field names the server expects are fixed only by
     * the callers that build it.
     */
    @POST("api/v1/verify-code/send")
    suspend fun sendVerifyCode(@Body request: Map<String, String>): ApiResponse<Any>

    /**
     * Takes no arguments and posts nothing, so it can be called before the user has any session,
     * for example to decide which sign-up form to show.
     */
    @GET("api/v1/config/register-modes")
    suspend fun getRegisterModes(): ApiResponse<RegisterModesResponse>

    // ═══════════════════════════════════════
    //  OAuth
    // ═══════════════════════════════════════

    @GET("api/v1/auth/oauth/providers")
    suspend fun getOAuthProviders(): ApiResponse<List<OAuthProvider>>

    /**
     * Returns AuthResponse like login, so a successful OAuth exchange is handled the same way as a
     * password login.
     */
    @POST("api/v1/auth/oauth")
    suspend fun oauthLogin(@Body body: Map<String, String>): ApiResponse<AuthResponse>

    // ═══════════════════════════════════════
    //  Profile — /api/v1/profile/...
    // ═══════════════════════════════════════

    @GET("api/v1/profile")
    suspend fun getProfile(): ApiResponse<UserInfo>

    /**
     * Sends only string values; a map lets the caller include just the fields being changed.
     */
    @PUT("api/v1/profile")
    suspend fun updateProfile(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * Uses PUT on a separate path from the profile update, so a password change never travels with
     * other profile fields.
     */
    @PUT("api/v1/password")
    suspend fun changePassword(@Body body: Map<String, String>): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  KYC — /api/v1/kyc/...
    // ═══════════════════════════════════════

    @GET("api/v1/kyc/status")
    suspend fun getKYCStatus(): ApiResponse<KYCData>

    /**
     * KYC data goes up as a flat string map; any file or image content would have to be sent as
     * text, since this method takes no multipart parts.
     */
    @POST("api/v1/kyc/submit")
    suspend fun submitKYC(@Body body: Map<String, String>): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  2FA — /api/v1/2fa/...
    // ═══════════════════════════════════════

    @POST("api/v1/2fa/setup")
    suspend fun setup2FA(): ApiResponse<TwoFASetupResponse>

    /**
     * Takes no setup data itself, so it relies on the caller having first called setup2FA and
     * collected the code the user enters.
     */
    @POST("api/v1/2fa/confirm")
    suspend fun confirm2FA(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * Like confirm2FA, this takes a plain string map, so the caller supplies whatever verification
     * values the server requires.
     */
    @POST("api/v1/2fa/disable")
    suspend fun disable2FA(@Body body: Map<String, String>): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  Assets — /api/v1/assets/...
    // ═══════════════════════════════════════

    @GET("api/v1/assets")
    suspend fun getAssets(): ApiResponse<List<AccountBalance>>

    /**
     * Returns one aggregate object, whereas getAssets returns a list of per-asset balances.
     */
    @GET("api/v1/assets/overview")
    suspend fun getAssetsOverview(): ApiResponse<AssetsOverview>

    /**
     * The default of 500 is applied by Kotlin at the call site, so every request carries an
     * explicit limit, for example limit=500 when the caller passes nothing.
     */
    @GET("api/v1/asset/logs")
    suspend fun getAssetLogs(@Query("limit") limit: Int = 500): ApiResponse<AssetLogList>

    /**
     * Uses POST even though it fetches an address, so the coin and network choice travel in the
     * body rather than the URL.
     */
    @POST("api/v1/wallet/deposit-address")
    suspend fun getDepositAddress(@Body body: Map<String, String>): ApiResponse<DepositAddress>

    /**
     * Page and limit are strings here but become the same query text as integers would, for
     * example page=1&limit=20. The empty coin default is still sent as an empty parameter;
     * Retrofit omits a query parameter only when its value is null.
     */
    @GET("api/v1/wallet/deposits")
    suspend fun getDeposits(
        @Query("coin") coin: String = "",
        @Query("page") page: String = "1",
        @Query("limit") limit: String = "20"
    ): ApiResponse<DepositList>

    /**
     * Returns the created WithdrawLog, so the caller gets the new record without a second request
     * to getWithdraws.
     */
    @POST("api/v1/wallet/withdraw")
    suspend fun requestWithdraw(@Body body: Map<String, String>): ApiResponse<WithdrawLog>

    /**
     * Mirrors getDeposits exactly in its parameters and defaults, including sending an empty coin
     * parameter when none is given.
     */
    @GET("api/v1/wallet/withdraws")
    suspend fun getWithdraws(
        @Query("coin") coin: String = "",
        @Query("page") page: String = "1",
        @Query("limit") limit: String = "20"
    ): ApiResponse<WithdrawList>

    /**
     * Body fields are free-form strings; amounts travel as text, so the caller chooses their
     * formatting.
     */
    @POST("api/v1/transfer")
    suspend fun transfer(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * The reply is typed as Any, so the caller must inspect the parsed structure itself; no model
     * class constrains it.
     */
    @GET("api/v1/transfer/records")
    suspend fun getTransferRecords(): ApiResponse<Any>

    /**
     * Like transfer, this sends a string map and returns an untyped reply.
     */
    @POST("api/v1/swap")
    suspend fun swap(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * Each wallet arrives as a generic map rather than a model class, so field access is by key
     * and the value types are decided by the JSON converter.
     */
    @GET("api/v1/web3/wallet/list")
    suspend fun getWeb3Wallets(): ApiResponse<List<Map<String, Any>>>

    /**
     * The chain argument has no default and is always sent as a query parameter.
     */
    @GET("api/v1/web3/swap/tokens")
    suspend fun getWeb3SwapTokens(@Query("chain") chain: String): ApiResponse<List<Map<String, Any>>>

    /**
     * Every quote input is a string query parameter. Slippage defaults to the text 0.5 when the
     * caller omits it, so a request looks like chain=...&from=...&to=...&amount=...&slippage=0.5.
     */
    @GET("api/v1/web3/swap/quote")
    suspend fun getWeb3SwapQuote(
        @Query("chain") chain: String,
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("amount") amount: String,
        @Query("slippage") slippage: String = "0.5"
    ): ApiResponse<Map<String, Any>>

    // ═══════════════════════════════════════
    //  Market Data — /api/v1/...
    // ═══════════════════════════════════════

    @GET("api/v1/tickers")
    suspend fun getTickers(): ApiResponse<TickerListResponse>

    /**
     * The depth defaults to 10 levels, so the request is symbol=X&depth=10 unless the caller
     * overrides it.
     */
    @GET("api/v1/orderbook")
    suspend fun getOrderBook(
        @Query("symbol") symbol: String,
        @Query("depth") depth: Int = 10
    ): ApiResponse<OrderBookResponse>

    /**
     * Defaults give a request such as symbol=X&interval=15m&limit=200; the interval is passed
     * through as text without checking.
     */
    @GET("api/v1/klines")
    suspend fun getKlines(
        @Query("symbol") symbol: String,
        @Query("interval") interval: String = "15m",
        @Query("limit") limit: Int = 200
    ): ApiResponse<KlineResponse>

    /**
     * Trades come back untyped, unlike the order book and klines, which each have a model class.
     */
    @GET("api/v1/trades")
    suspend fun getTrades(
        @Query("symbol") symbol: String,
        @Query("limit") limit: Int = 20
    ): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  Trading — /api/v1/order/...
    // ═══════════════════════════════════════

    @POST("api/v1/order/place")
    suspend fun placeOrder(@Body request: PlaceOrderRequest): ApiResponse<OrderResponse>

    // DELETE with a request body
    @HTTP(method = "DELETE", path = "api/v1/order/cancel", hasBody = true)
    suspend fun cancelOrder(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * An empty symbol is still sent as symbol= rather than omitted, since only a null value drops
     * a query parameter.
     */
    @GET("api/v1/order/pending")
    suspend fun getOrders(@Query("symbol") symbol: String = ""): ApiResponse<List<OrderItem>>

    /**
     * Same empty-symbol behaviour as getOrders; each trade is a generic key-value map.
     */
    @GET("api/v1/my-trades")
    suspend fun getMyTrades(@Query("symbol") symbol: String = ""): ApiResponse<List<Map<String, Any>>>

    // ═══════════════════════════════════════
    //  Contract — /api/v1/contract/...
    // ═══════════════════════════════════════

    @GET("api/v1/contract/positions")
    suspend fun getPositions(): ApiResponse<List<PositionItem>>

    /**
     * The caller identifies the position to close through string fields in the body.
     */
    @POST("api/v1/contract/close")
    suspend fun closePosition(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * Stop-loss and take-profit values are sent as strings in one map, so either or both can be
     * included in a single request.
     */
    @POST("api/v1/contract/sltp")
    suspend fun setSLTP(@Body body: Map<String, String>): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  Option — /api/v1/option/...
    // ═══════════════════════════════════════

    @GET("api/v1/option/positions")
    suspend fun getOptionPositions(): ApiResponse<List<PositionItem>>

    /**
     * The value type is Any, so numbers and booleans keep their JSON types. JvmSuppressWildcards
     * stops Kotlin from emitting a wildcard generic in the Java signature, which Retrofit's
     * converters would otherwise have to resolve.
     */
    @POST("api/v1/option/order")
    suspend fun placeOptionOrder(@Body body: @JvmSuppressWildcards Map<String, Any>): ApiResponse<Any>

    /**
     * Takes no parameters, so the stats are not scoped by symbol the way getOptionPrice is.
     */
    @GET("api/v1/option/stats")
    suspend fun getOptionStats(): ApiResponse<OptionStatsData>

    /**
     * The symbol is required and sent as a query parameter on every call.
     */
    @GET("api/v1/option/price")
    suspend fun getOptionPrice(@Query("symbol") symbol: String): ApiResponse<OptionPriceData>

    // ═══════════════════════════════════════
    //  Earn — /api/v1/earn/...
    // ═══════════════════════════════════════

    @GET("api/v1/earn/summary")
    suspend fun getEarnSummary(): ApiResponse<EarnSummary>

    /**
     * An empty category is still sent as category= rather than left out of the URL.
     */
    @GET("api/v1/earn/products")
    suspend fun getEarnProducts(@Query("category") category: String = ""): ApiResponse<List<EarnProduct>>

    /**
     * The integer id is written into the path, so id 42 requests api/v1/earn/products/42.
     */
    @GET("api/v1/earn/products/{id}")
    suspend fun getEarnProduct(@Path("id") id: Int): ApiResponse<EarnProductDetail>

    /**
     * Returns the user's holdings, each of which has an id that earnRedeem and earnClaim take as
     * position_id.
     */
    @GET("api/v1/earn/positions")
    suspend fun getEarnPositions(): ApiResponse<List<EarnPosition>>

    /**
     * Unlike most POSTs here, the body is a typed request class, so the field names are fixed by
     * that model.
     */
    @POST("api/v1/earn/subscribe")
    suspend fun earnSubscribe(@Body body: EarnSubscribeReq): ApiResponse<EarnSubscribeResp>

    /**
     * Sends the position id as a query parameter on a POST with no body. The Void type means the
     * wrapper's payload can only ever be null.
     */
    @POST("api/v1/earn/redeem")
    suspend fun earnRedeem(@Query("position_id") positionId: String): ApiResponse<Void>

    /**
     * Paging uses integer page and page_size parameters, so the defaults produce
     * page=1&page_size=50.
     */
    @GET("api/v1/earn/history")
    suspend fun getEarnHistory(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50
    ): ApiResponse<EarnHistoryList>

    /**
     * Same shape as earnRedeem: position id in the query, no body and a wrapper whose payload is
     * always null.
     */
    @POST("api/v1/earn/claim-v2")
    suspend fun earnClaim(@Query("position_id") positionId: String): ApiResponse<Void>

    // ═══════════════════════════════════════
    //  Copy Trading — /api/v1/copy/...
    // ═══════════════════════════════════════

    @GET("api/v1/copy/traders")
    suspend fun getTraders(
        @Query("sort") sort: String = "roi",
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<TraderList>

    /**
     * The trader to follow and any settings go in a string map body, while unfollow identifies the
     * relationship by a path id.
     */
    @POST("api/v1/copy/follow")
    suspend fun follow(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * Retrofit's DELETE annotation allows no body, so the id is carried in the path instead.
     */
    @DELETE("api/v1/copy/unfollow/{id}")
    suspend fun unfollow(@Path("id") id: Int): ApiResponse<Any>

    /**
     * Returns a list wrapper type rather than a bare list, unlike getStrategies.
     */
    @GET("api/v1/copy/my-follows")
    suspend fun getMyFollows(): ApiResponse<FollowList>

    // ═══════════════════════════════════════
    //  Strategy — /api/v1/strategy/...
    // ═══════════════════════════════════════

    @GET("api/v1/strategy/list")
    suspend fun getStrategies(): ApiResponse<List<Strategy>>

    /**
     * The id is an integer path segment, for example api/v1/strategy/7.
     */
    @GET("api/v1/strategy/{id}")
    suspend fun getStrategy(@Path("id") id: Int): ApiResponse<Strategy>

    /**
     * Subscribing uses POST with a body on the same base path that unsubscribeStrategy later
     * targets with DELETE and a path id.
     */
    @POST("api/v1/strategy/subscribe")
    suspend fun subscribeStrategy(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * The id here is whatever the server expects in the DELETE path; it may come from the
     * subscription records rather than the strategy list.
     */
    @DELETE("api/v1/strategy/subscribe/{id}")
    suspend fun unsubscribeStrategy(@Path("id") id: Int): ApiResponse<Any>

    /**
     * Each element is a subscription record, separate from the Strategy model returned by
     * getStrategy.
     */
    @GET("api/v1/strategy/my-subscriptions")
    suspend fun getMySubscriptions(): ApiResponse<List<StrategySubscription>>

    // ═══════════════════════════════════════
    //  Invite — /api/v1/invite/...
    // ═══════════════════════════════════════

    @GET("api/v1/invite/code")
    suspend fun getInviteCode(): ApiResponse<InviteData>

    /**
     * Returns the plain invitee list, distinct from the AgentInvitee list used on the agent
     * endpoints.
     */
    @GET("api/v1/invite/list")
    suspend fun getInviteList(): ApiResponse<List<Invitee>>

    /**
     * Parsed into the same InviteStats type as getInviteStats, so fields present in only one reply
     * are left unset by the converter.
     */
    @GET("api/v1/invite/config")
    suspend fun getInviteConfig(): ApiResponse<InviteStats>

    /**
     * Shares its response type with getInviteConfig; the two differ only in path.
     */
    @GET("api/v1/invite/stats")
    suspend fun getInviteStats(): ApiResponse<InviteStats>

    /**
     * The leaderboard takes no paging arguments, so the server decides how many entries come back.
     */
    @GET("api/v1/invite/leaderboard")
    suspend fun getInviteLeaderboard(): ApiResponse<List<LeaderboardEntry>>

    // ═══════════════════════════════════════
    //  Agent — /api/v1/agent/...
    // ═══════════════════════════════════════

    @GET("api/v1/agent/info")
    suspend fun getAgentInfo(): ApiResponse<AgentInfo>

    /**
     * No paging parameters, unlike getAgentCommissions just below.
     */
    @GET("api/v1/agent/invitees")
    suspend fun getAgentInvitees(): ApiResponse<List<AgentInvitee>>

    /**
     * Defaults yield page=1&limit=30, and the reply is a bare list with no total count.
     */
    @GET("api/v1/agent/commissions")
    suspend fun getAgentCommissions(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 30
    ): ApiResponse<List<AgentCommission>>

    /**
     * The Unit payload type means callers use only the wrapper's own fields. JvmSuppressWildcards
     * is needed because the map's value type is Any.
     */
    @POST("api/v1/agent/withdraw")
    suspend fun agentWithdraw(@Body body: @JvmSuppressWildcards Map<String, Any>): ApiResponse<Unit>

    // ═══════════════════════════════════════
    //  News — /api/v1/articles...
    // ═══════════════════════════════════════

    @GET("api/v1/articles")
    suspend fun getArticles(): ApiResponse<List<Map<String, Any>>>

    /**
     * Path is singular article while the list endpoint is plural; the id is formatted as an
     * integer segment.
     */
    @GET("api/v1/article/{id}")
    suspend fun getArticleDetail(@Path("id") id: Int): ApiResponse<Map<String, Any>>

    // ═══════════════════════════════════════
    //  Announcements — /api/v1/announcements
    // ═══════════════════════════════════════

    @GET("api/v1/announcements")
    suspend fun getAnnouncements(): ApiResponse<List<Announcement>>

    // ═══════════════════════════════════════
    //  Promotions — /api/v1/promotions/...
    // ═══════════════════════════════════════

    @GET("api/v1/promotions/active")
    suspend fun getPromotions(): ApiResponse<List<Promotion>>

    /**
     * Requests the same path as getPromotions but parses the reply into PromotionItem instead of
     * Promotion, so the two can expose different fields of the same data.
     */
    @GET("api/v1/promotions/active")
    suspend fun getActivePromotions(): ApiResponse<List<PromotionItem>>

    /**
     * Fetches one promotion by integer id, using the Promotion model rather than PromotionItem.
     */
    @GET("api/v1/promotions/{id}")
    suspend fun getPromotion(@Path("id") id: Int): ApiResponse<Promotion>

    // ═══════════════════════════════════════
    //  Favorites — /api/v1/favorites
    // ═══════════════════════════════════════

    @GET("api/v1/favorites")
    suspend fun getFavorites(): ApiResponse<FavoriteList>

    /**
     * Adding sends the symbol in a body, while removeFavorite puts it in the path.
     */
    @POST("api/v1/favorites")
    suspend fun addFavorite(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * The symbol is URL-encoded as a path segment, so characters such as a slash become %2F rather
     * than splitting the path.
     */
    @DELETE("api/v1/favorites/{symbol}")
    suspend fun removeFavorite(@Path("symbol") symbol: String): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  Notifications — /api/v1/notifications
    // ═══════════════════════════════════════

    @GET("api/v1/notifications")
    suspend fun getNotifications(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): ApiResponse<Any>

    /**
     * The reply is untyped, so reading the count means inspecting the parsed structure.
     */
    @GET("api/v1/notifications/unread")
    suspend fun getUnreadCount(): ApiResponse<Any>

    /**
     * Takes a dedicated request type rather than a map, so the fields sent are fixed by that
     * class.
     */
    @POST("api/v1/notifications/read")
    suspend fun markRead(@Body body: MarkReadRequest): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  Orbit Social — /api/v1/orbit/...
    // ═══════════════════════════════════════

    @GET("api/v1/orbit/feed")
    suspend fun getOrbitFeed(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<OrbitFeed>

    /**
     * Returns the same OrbitFeed type as the main feed but takes no paging arguments.
     */
    @GET("api/v1/orbit/my-posts")
    suspend fun getMyPosts(): ApiResponse<OrbitFeed>

    /**
     * Returns the created post, so the caller can insert it into a list without reloading the
     * feed.
     */
    @POST("api/v1/orbit/posts")
    suspend fun createOrbitPost(@Body body: Map<String, String>): ApiResponse<OrbitPost>

    /**
     * The post id is an integer query parameter here, whereas addComment and likePost carry
     * identifiers as strings in a body.
     */
    @GET("api/v1/orbit/comments")
    suspend fun getComments(@Query("post_id") postId: Int): ApiResponse<CommentList>

    /**
     * All comment fields, including any post id, travel as strings in the map.
     */
    @POST("api/v1/orbit/comment")
    suspend fun addComment(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * Like addComment, this posts a string map and ignores any typed reply.
     */
    @POST("api/v1/orbit/like")
    suspend fun likePost(@Body body: Map<String, String>): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  OTC Trading — /api/v1/otc/...
    // ═══════════════════════════════════════

    @GET("api/v1/otc/ads")
    suspend fun getOtcAds(
        @Query("side") side: String = "sell",
        @Query("fiat") fiat: String = "CNY",
        @Query("payment") payment: String = ""
    ): ApiResponse<OtcAdList>

    /**
     * Returns the same list type as getOtcAds, but without side, fiat or payment filters.
     */
    @GET("api/v1/otc/my-ads")
    suspend fun getMyOtcAds(): ApiResponse<OtcAdList>

    /**
     * Value type Any lets prices and limits go out as JSON numbers; the wildcard annotation keeps
     * the Java signature free of wildcard generics.
     */
    @POST("api/v1/otc/ads")
    suspend fun createOtcAd(@Body body: @JvmSuppressWildcards Map<String, Any>): ApiResponse<Any>

    /**
     * The ad id is an integer in the path, while the changes go in a string-only body, unlike
     * createOtcAd's Any map.
     */
    @PUT("api/v1/otc/ads/{id}")
    suspend fun updateOtcAd(@Path("id") id: Int, @Body body: Map<String, String>): ApiResponse<Any>

    /**
     * Role defaults to buyer, so role=buyer is sent unless the caller passes another role.
     */
    @GET("api/v1/otc/orders")
    suspend fun getOtcOrders(@Query("role") role: String = "buyer"): ApiResponse<OtcOrderList>

    /**
     * The OTC order id is a string path segment, and it is URL-encoded the same way as the other
     * string ids.
     */
    @GET("api/v1/otc/order/{id}")
    suspend fun getOtcOrderDetail(@Path("id") id: String): ApiResponse<OtcOrder>

    /**
     * Uses a typed request class and returns the created order, whose id feeds the pay, confirm,
     * cancel, appeal and chat calls below.
     */
    @POST("api/v1/otc/orders")
    suspend fun createOtcOrder(@Body body: CreateOtcOrderRequest): ApiResponse<OtcOrder>

    /**
     * Carries no body; the order id in the path is the only input.
     */
    @POST("api/v1/otc/order/{id}/pay")
    suspend fun payOtcOrder(@Path("id") id: String): ApiResponse<Any>

    /**
     * Same shape as payOtcOrder: a path id, no body and an untyped reply.
     */
    @POST("api/v1/otc/order/{id}/confirm")
    suspend fun confirmOtcOrder(@Path("id") id: String): ApiResponse<Any>

    /**
     * Only the order id is sent, so any cancellation reason would have to be carried elsewhere.
     */
    @POST("api/v1/otc/order/{id}/cancel")
    suspend fun cancelOtcOrder(@Path("id") id: String): ApiResponse<Any>

    /**
     * The appeal details go in an Any-valued map body alongside the path id.
     */
    @POST("api/v1/otc/order/{id}/appeal")
    suspend fun appealOtcOrder(@Path("id") id: String, @Body body: @JvmSuppressWildcards Map<String, Any>): ApiResponse<Any>

    /**
     * Messages are fetched for one order id given as a query parameter.
     */
    @GET("api/v1/otc/chat/list")
    suspend fun getOtcChat(@Query("order_id") orderId: String): ApiResponse<OtcChatList>

    /**
     * Sends a typed request class, while markChatRead uses a map of integers.
     */
    @POST("api/v1/otc/chat/send")
    suspend fun sendOtcChat(@Body body: SendChatRequest): ApiResponse<Any>

    /**
     * The value type Int is final in Kotlin, so no wildcard annotation is needed here, unlike the
     * Any-valued maps.
     */
    @POST("api/v1/otc/chat/read")
    suspend fun markChatRead(@Body body: Map<String, Int>): ApiResponse<Any>

    /**
     * With Multipart, the MultipartBody.Part must carry its own form name and filename, because
     * Retrofit forbids a name on Part when the part is prebuilt.
     */
    @Multipart
    @POST("api/v1/otc/chat/image")
    suspend fun uploadChatImage(@Part file: MultipartBody.Part): ApiResponse<ChatImageUploadResult>

    /**
     * Takes no arguments; it reports the status of the account the request is made under.
     */
    @GET("api/v1/otc/merchant/status")
    suspend fun getMerchantStatus(): ApiResponse<OtcMerchant>

    /**
     * A bodyless POST; if the server tracks liveness, a caller would repeat it while the merchant
     * stays active, but nothing here schedules it.
     */
    @POST("api/v1/otc/merchant/heartbeat")
    suspend fun merchantHeartbeat(): ApiResponse<Any>

    /**
     * Application fields are strings only, so any numbers are sent as text.
     */
    @POST("api/v1/otc/merchant/apply")
    suspend fun applyMerchant(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * Bond details use an Any-valued map, so amounts can be JSON numbers.
     */
    @POST("api/v1/otc/merchant/bond")
    suspend fun depositBond(@Body body: @JvmSuppressWildcards Map<String, Any>): ApiResponse<Any>

    /**
     * Carries no body, so there is no amount argument.
     */
    @POST("api/v1/otc/merchant/unbond")
    suspend fun withdrawBond(): ApiResponse<Any>

    /**
     * Payment method details go up as strings in one map.
     */
    @POST("api/v1/otc/merchant/payment")
    suspend fun updateMerchantPayment(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * The user id is a string query parameter, so this can request another user's payment QR data.
     */
    @GET("api/v1/otc/payment-qr")
    suspend fun getPaymentQR(@Query("user_id") userId: String): ApiResponse<PaymentQRData>

    /**
     * Returns a dedicated list type for OTC notices, separate from the general getNotifications
     * endpoint.
     */
    @GET("api/v1/otc/notifications")
    suspend fun getC2CNotifications(): ApiResponse<C2CNotificationList>

    /**
     * VIP status is read without parameters, in the same form as getMerchantStatus.
     */
    @GET("api/v1/otc/vip/status")
    suspend fun getVipStatus(): ApiResponse<VipStatus>

    /**
     * Config arrives as a flat string map, so every value, numeric or not, must be parsed by the
     * caller.
     */
    @GET("api/v1/otc/config")
    suspend fun getOtcConfig(): ApiResponse<Map<String, String>>

    // ═══════════════════════════════════════
    //  OTC Quick Trading — /api/v1/otc/quick/...
    // ═══════════════════════════════════════

    @POST("api/v1/otc/quick/order")
    suspend fun createQuickOrder(@Body body: @JvmSuppressWildcards Map<String, Any>): ApiResponse<Map<String, Any>>

    /**
     * Each quick order is a generic map, so fields are read by key.
     */
    @GET("api/v1/otc/quick/orders")
    suspend fun getQuickOrders(): ApiResponse<List<Map<String, Any>>>

    /**
     * Fetches one quick order by string id as a generic map, not the typed OtcOrder model.
     */
    @GET("api/v1/otc/quick/order/{id}")
    suspend fun getQuickOrder(@Path("id") id: String): ApiResponse<Map<String, Any>>

    /**
     * A bodyless POST keyed only by the path id, like payOtcOrder.
     */
    @POST("api/v1/otc/quick/order/{id}/pay")
    suspend fun payQuickOrder(@Path("id") id: String): ApiResponse<Any>

    /**
     * Same shape as cancelOtcOrder but on the quick-order path.
     */
    @POST("api/v1/otc/quick/order/{id}/cancel")
    suspend fun cancelQuickOrder(@Path("id") id: String): ApiResponse<Any>

    // ═══════════════════════════════════════
    //  Avatar — /api/v1/avatars, /api/v1/avatar
    // ═══════════════════════════════════════

    @GET("api/v1/avatars/preset")
    suspend fun getPresetAvatars(): ApiResponse<List<PresetAvatar>>

    /**
     * As with uploadChatImage, the prebuilt part must name itself, and the reply is an untyped
     * map.
     */
    @Multipart
    @POST("api/v1/profile/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): ApiResponse<Map<String, Any>>

    /**
     * The preset avatar is chosen by an integer value in the body; Int needs no wildcard
     * annotation.
     */
    @POST("api/v1/avatar/select")
    suspend fun selectAvatar(@Body body: Map<String, Int>): ApiResponse<Map<String, Any>>

    // ═══════════════════════════════════════
    //  Config — /api/v1/config/...
    // ═══════════════════════════════════════

    @GET("api/v1/config/features")
    suspend fun getFeatures(): ApiResponse<FeatureFlagsData>

    // ═══════════════════════════════════════
    //  Stock Trading — /api/v1/stock/...
    // ═══════════════════════════════════════

    @GET("api/v1/stock/market-status")
    suspend fun getStockMarketStatus(): ApiResponse<Map<String, Any>>

    /**
     * Distinct from getStockMarketStatus: this describes the user's stock account, not market
     * hours.
     */
    @GET("api/v1/stock/status")
    suspend fun getStockAccountStatus(): ApiResponse<StockAccountStatus>

    /**
     * Takes no body, so the application carries no user-entered fields.
     */
    @POST("api/v1/stock/apply")
    suspend fun applyStockAccount(): ApiResponse<Any>

    /**
     * Returns the account summary model, separate from the positions list below.
     */
    @GET("api/v1/stock/account/summary")
    suspend fun getStockAccountSummary(): ApiResponse<StockAccountSummaryData>

    /**
     * Transfer in and transfer out share one request type and differ only in path.
     */
    @POST("api/v1/stock/transfer/in")
    suspend fun stockTransferIn(@Body body: StockTransferRequest): ApiResponse<Any>

    /**
     * Uses the same StockTransferRequest as stockTransferIn; the direction comes from the path.
     */
    @POST("api/v1/stock/transfer/out")
    suspend fun stockTransferOut(@Body body: StockTransferRequest): ApiResponse<Any>

    /**
     * Positions come wrapped in one data object rather than a bare list.
     */
    @GET("api/v1/stock/positions")
    suspend fun getStockPositions(): ApiResponse<StockPositionsData>

    /**
     * Status defaults to null, and Retrofit leaves a null query parameter out, so with no argument
     * the URL has no status key at all.
     */
    @GET("api/v1/stock/orders")
    suspend fun getStockOrders(@Query("status") status: String? = null): ApiResponse<List<StockOrderData>>

    /**
     * Order fields go up as strings, so quantities and prices are text.
     */
    @POST("api/v1/stock/order")
    suspend fun placeStockOrder(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * The order id is sent only in the path, since DELETE here carries no body.
     */
    @DELETE("api/v1/stock/order/{id}")
    suspend fun cancelStockOrder(@Path("id") orderId: String): ApiResponse<Any>

    /**
     * Lists every tradable symbol with no paging or filter parameters.
     */
    @GET("api/v1/stock/symbols")
    suspend fun getStockSymbols(): ApiResponse<List<StockSymbolInfo>>

    /**
     * Fetches one ticker by symbol, while getStockTickers returns them all in a list.
     */
    @GET("api/v1/stock/ticker")
    suspend fun getStockTicker(@Query("symbol") symbol: String): ApiResponse<StockTickerData>

    /**
     * Returns the same StockTickerData type as the single-symbol call, one entry per symbol.
     */
    @GET("api/v1/stock/tickers")
    suspend fun getStockTickers(): ApiResponse<List<StockTickerData>>

    /**
     * Unlike getKlines, interval has no default and there is no limit parameter, so every caller
     * must choose an interval.
     */
    @GET("api/v1/stock/klines")
    suspend fun getStockKlines(
        @Query("symbol") symbol: String,
        @Query("interval") interval: String
    ): ApiResponse<List<StockKlineData>>

    /**
     * Returns the full watchlist; checkStockWatchlist answers for a single symbol.
     */
    @GET("api/v1/stock/watchlist")
    suspend fun getStockWatchlist(): ApiResponse<List<StockWatchlistItem>>

    /**
     * Adding sends the symbol in a body, while removal puts it in the path.
     */
    @POST("api/v1/stock/watchlist")
    suspend fun addStockWatchlist(@Body body: Map<String, String>): ApiResponse<Any>

    /**
     * The symbol is URL-encoded into the path, matching removeFavorite.
     */
    @DELETE("api/v1/stock/watchlist/{symbol}")
    suspend fun removeStockWatchlist(@Path("symbol") symbol: String): ApiResponse<Any>

    /**
     * Lets a screen learn whether one symbol is watched without loading the whole list.
     */
    @GET("api/v1/stock/watchlist/check")
    suspend fun checkStockWatchlist(@Query("symbol") symbol: String): ApiResponse<StockWatchlistCheck>

    /**
     * Company data is fetched by symbol as a query parameter.
     */
    @GET("api/v1/stock/company")
    suspend fun getStockCompanyInfo(@Query("symbol") symbol: String): ApiResponse<StockCompanyInfo>

    // ═══════════════════════════════════════
    //  Support Ticket — /api/v1/support/ticket
    // ═══════════════════════════════════════

    @POST("api/v1/support/ticket")
    suspend fun submitSupportTicket(@Body body: @JvmSuppressWildcards Map<String, Any>): ApiResponse<Unit>

    // ═══════════════════════════════════════
    //  Chat — /api/v1/chat/...
    //  Chat methods return Call<...>, not suspend functions.
    // ═══════════════════════════════════════

    @GET("api/v1/chat/messages")
    fun getChatMessagesCall(
        @Header("Authorization") auth: String,
        @Query("size") size: Int = 50
    ): Call<ApiResponse<ChatMessagesData>>

    /**
     * Like the other chat calls, the caller passes the whole Authorization header value, and
     * nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("api/v1/chat/send")
    fun sendChatMessageCall(
        @Header("Authorization") auth: String,
        @Body body: Map<String, String>
    ): Call<ApiResponse<ChatMsg>>

    /**
     * Takes only the header and sends no body, so it carries no message id or range.
     */
    @POST("api/v1/chat/read")
    fun markChatReadCall(
        @Header("Authorization") auth: String
    ): Call<ApiResponse<Any>>
}
