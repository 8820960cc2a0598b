// Stand-in for the exchange backend (not the real server): app configuration from the seed.
package com.beltavex.stub

object ConfigRoutes : Area {
    override fun register() {
        Router.get("api/v1/config/features") { mapOf("default_language" to Db.defaultLanguage, "features" to Db.features) }
        Router.get("api/v1/config/register-modes") { Db.seed.getAsJsonObject("register_modes") }
    }
}
