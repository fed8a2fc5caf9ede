/*
 * Application subclass whose Hilt annotation makes it the app's dependency-injection root.
 */
package com.velvazo.businesscontrol

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class GetHubBusinessApp : Hilt_GetHubBusinessApp()
