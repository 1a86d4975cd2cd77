package com.tordafen.keystore.decorator;

/**
 * Type of the card that holds a native key.
 */
public enum CardType {
}
