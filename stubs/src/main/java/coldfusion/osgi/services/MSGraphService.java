/*
 * Declares user, delta, password, session and photo operations, several overloaded with a user id
 * or a request configurator.
 */
package coldfusion.osgi.services;

import coldfusion.runtime.Struct;

/**
 * Stand-in for the host's service interface for Microsoft Graph; the host calls these methods by
 * name.
 */
public interface MSGraphService {
    Struct listUsers();

    Struct listUsers(Struct requestConfigurator);

    Struct getUser();

    Struct getUser(Object arguments);

    Struct getUser(String userId, Struct requestConfigurator);

    String createUser(Struct user);

    void updateUser(Struct user);

    void updateUser(String userId, Struct user);

    void deleteUser(String userId);

    Struct getUsersDelta();

    Struct getUsersDelta(Struct requestConfigurator);

    void changePassword(Struct details);

    void revokeSignInSessions();

    void revokeSignInSessions(String userId);

    Object getProfilePhoto();

    Object getProfilePhoto(String userId);

    void updateProfilePhoto(Object image);

    void updateProfilePhoto(String userId, Object image);

    void deleteProfilePhoto();

    void deleteProfilePhoto(String userId);
}
