// Stand-in for the exchange backend (not the real server): KYC status and submission, reviewed by the rule in seed-kyc.json
// (pending for review_seconds, then rejected if the id number is listed in reject_id_numbers, else approved).
package com.beltavex.stub

import com.google.gson.JsonObject
import java.util.Timer
import kotlin.concurrent.schedule

object KycRoutes : Area {
    private lateinit var seed: JsonObject
    /** The latest submission of each user (KYCData fields). */
    private val subs = mutableMapOf<Long, MutableMap<String, Any>>()
    private val timer = Timer("kyc-review", true)
    private val labels = listOf("none", "pending", "approved", "rejected")

    override fun reset() { seed = Seed.file("seed-kyc.json"); subs.clear() }

    override fun register() {
        Router.get("api/v1/kyc/status") { r ->
            val u = r.me()
            mapOf("kyc_status" to u.kycStatus, "kyc_status_label" to labels[u.kycStatus]) + (subs[u.id] ?: emptyMap())
        }
        Router.post("api/v1/kyc/submit") { r ->
            val u = r.me()
            if (u.kycStatus == 1 || u.kycStatus == 2) fail(1, "KYC already submitted")
            val name = r.s("full_name").trim(); val type = r.s("id_type"); val no = r.s("id_number").trim()
            if (name.isEmpty() || no.isEmpty()) fail(1, "full name and id number required")
            if (type != "id_card" && type != "passport") fail(1, "invalid id type")
            val sub = mutableMapOf<String, Any>("kyc_full_name" to name, "kyc_id_type" to type, "kyc_submitted_at" to Db.now())
            subs[u.id] = sub; u.kycStatus = 1
            timer.schedule(seed.num("review_seconds").toLong() * 1000) {
                synchronized(Db) {
                    // skipped when a reset came in between
                    if (subs[u.id] === sub) {
                        val reject = seed.getAsJsonArray("reject_id_numbers").any { it.asString == no }
                        u.kycStatus = if (reject) 3 else 2
                        sub["kyc_reviewed_at"] = Db.now()
                        if (reject) sub["kyc_reject_reason"] = seed.str("reject_reason")
                    }
                }
            }
            mapOf("kyc_status" to 1)
        }
    }
}
