/*
 * Phases of one recorded signature stroke: pointer down, move and up.
 */
package com.lorvolia.track;

public enum SignatureOptType {
    DOWN,
    MOVE,
    UP;
}
