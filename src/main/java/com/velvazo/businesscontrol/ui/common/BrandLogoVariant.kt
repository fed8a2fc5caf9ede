/*
 * Names three logo variants, FULL, COMPACT and SYMBOL, carrying no data.
 */
package com.velvazo.businesscontrol.ui.common

enum class BrandLogoVariant {
    FULL, COMPACT, SYMBOL
}
