package com.beltavex.app.data.repository

/**
 * 需要 2FA 验证的异常
 */
class Require2FAException(message: String) : Exception(message)
