/*
 * A concrete registry type whose managers map comes from AdManagerRegistry.
 */
package app.ads.impl

import app.ads.format.AdManagerRegistry

class AdFormatRegistry : AdManagerRegistry()
