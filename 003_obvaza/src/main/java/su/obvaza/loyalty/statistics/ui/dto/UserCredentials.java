/*
 * Holds a statistics UI login as a serializable, immutable username and password pair set through
 * the Lombok constructor.
 */
package su.obvaza.loyalty.statistics.ui.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Login of the statistics UI
 */
@Getter
@RequiredArgsConstructor
public class UserCredentials implements Serializable {

    private final String username;
    private final String password;
}
