package com.beltavex.app

import androidx.compose.ui.test.performTextInput
import com.beltavex.stub.Db
import com.beltavex.stub.InviteRoutes
import com.beltavex.stub.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test

/** Invite friends: demo's invite code, used at registration, links the new users to demo. */
class InviteTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    private fun register(email: String) = OkHttpClient().newCall(Request.Builder().url(StubServer.baseUrl + "api/v1/register")
        .post("""{"email":"$email","password":"secret123","inviteCode":"DEMO01"}""".toRequestBody("application/json".toMediaType())).build()).execute().close()

    override fun beforeLaunch() {
        register("pal1@beltavex.test"); register("pal2@beltavex.test")
        // pal2 trades 150 USDT, over the seeded minimum of 100: valid
        val id = Db.users.first { it.email == "pal2@beltavex.test" }.id
        Db.change(id, "spot", "USDT", 150.0, "deposit"); Db.change(id, "spot", "USDT", -150.0, "trade_buy", "BTCUSDT")
    }

    @Test fun registeredWithCodeListsAndCounts() {
        go("invite")
        waitText("pal1"); waitText("pal2")
        waitText("2 ${t("invite_peopleUnit")}"); waitText("1 ${t("invite_peopleUnit")}")
        waitText(t("invite_pendingActivation")); waitText(t("invite_valid"))
        // the valid invitee paid demo the seeded reward of 5
        assertEquals(10005.0, Db.bal(1, "spot", "USDT").available, 1e-9)
    }
}

/** Agent: the seeded agent earned 30% of its invitees' 0.2% fees (5050 USDT traded: 3.03 USDT). */
class AgentTest : AppTestBase() {
    override val user = "agent@beltavex.test"
    private val uid get() = Db.users.first { it.email == user }.id
    private fun withdraw(v: String) { if (v.isNotEmpty()) node(t("assets_logAmount")).performTextInput(v); click(t("agent_withdraw")) }

    @Test fun commissionWithdrawnToSpot() {
        go("agent"); waitText("3.03 USDT"); waitText("Friend1", true)
        withdraw("3")
        waitText(t("agent_withdrawSubmitted")); waitText("0.03 USDT")
        // spot: the reward for the valid invitee (5) and the 3 withdrawn, logged
        assertEquals(8.0, Db.bal(uid, "spot", "USDT").available, 1e-9)
        assertEquals("agent_commission", Db.logs.last().type)
    }

    @Test fun emptyAmountShowsMessage() {
        go("agent"); withdraw("")
        waitText(t("agent_enterAmount"))
        assertEquals(3.03, InviteRoutes.agentBal.getValue(uid), 1e-9)
    }
}

/** A user who is no agent sees so. */
class AgentNoneTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    @Test fun notAgent() { go("agent"); waitText(t("agent_noAgentInfo")) }
}
