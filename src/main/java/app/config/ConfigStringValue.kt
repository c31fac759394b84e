/*
 * Holds a String value through ValueHolder, starting from null.
 */
package app.config

import app.framework.value.ValueHolder

class ConfigStringValue protected constructor() : ValueHolder<String>(null) {

    companion object
}
