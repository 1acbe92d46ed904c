package com.altator.creator;

/**
 * Handed to GridAdapter by the theme tabs.
 */
public interface ThemeLoadCallback {
}
