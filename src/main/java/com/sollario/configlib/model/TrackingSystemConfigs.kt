package com.sollario.configlib.model

/** The trackers the config lists, in order. */
class TrackingSystemConfigs : ArrayList<TrackingSystemConfig>()
