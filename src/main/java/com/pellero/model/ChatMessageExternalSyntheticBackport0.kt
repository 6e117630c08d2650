/*
 * An empty class with no members, fields or behavior.
 */
package com.pellero.model

class ChatMessageExternalSyntheticBackport0
