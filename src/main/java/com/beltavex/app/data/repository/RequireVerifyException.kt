package com.beltavex.app.data.repository

/**
 * 需要验证码的异常
 */
class RequireVerifyException(message: String) : Exception(message)
