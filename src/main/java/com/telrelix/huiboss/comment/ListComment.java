/*
 * Generic page wrapper whose items arrive under the orderScore key.
 */
package com.telrelix.huiboss.comment;

import java.util.List;

/**
 * A page of reviews.
 */
public class ListComment<T> {
    private List<T> orderScore;

    public List<T> getOrderScore() {
        return orderScore;
    }
}
