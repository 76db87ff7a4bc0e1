/*
 * Mutable holder that pairs a status text with a progress number.
 */
package com.wellero.vas.component.container.model;

public class ApplicationStatusProgressModel {
    public String status;
    public int progress;
}
