/*
 * Feature whose feature name is always fixed to "dynamic_feature_name".
 */
package com.evrerel.flagship.features.sections.model

class DynamicFeature(textAlignment: Alignment?) : Feature(textAlignment, "dynamic_feature_name")
