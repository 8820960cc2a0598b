/*
 * Gson TypeToken subclass that keeps the generic List<Notification> type available for
 * deserialization.
 */
package com.beltavex.app.ui

import com.google.gson.reflect.TypeToken
import com.beltavex.app.data.model.Notification

class OrbitNotificationListType : TypeToken<List<Notification>>()
