package com.altator.creator;

/**
 * Handed to GridAdapter by the Recent tab.
 */
public interface ThemeCallback {
}
