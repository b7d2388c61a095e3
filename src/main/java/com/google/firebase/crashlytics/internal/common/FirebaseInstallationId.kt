package com.google.firebase.crashlytics.internal.common

/**
 * FirebaseInstallations ID and Auth Token
 */
data class FirebaseInstallationId(
    val fid: String?,
    val authToken: String?
)
