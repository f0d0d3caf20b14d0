package fme

/** The collector host: the configured host, else the vendor's default. */
object DomainResolver {
    private const val DEFAULT_HOST = "dev.visualwebsiteoptimizer.com"

    fun resolve(): String = SdkConfig.instance?.host?.takeIf { it.isNotEmpty() } ?: DEFAULT_HOST
}
