/*
 * Plain entity for a user, exposed as public fields with getters and setters. The full constructor
 * sets only the first five fields, so nickname stays null and type stays 0 until set.
 */
package app.db;

public class NorsavioUser {
    public Long id;
    public String name;
    public String avatar;

    public String token;
    /**
     * level and type are primitive ints and default to 0, while id is boxed and is null on a
     * no-argument object.
     */
    public int level;

    // Display name from the login reply.
    public String nickname;
    // Login type from the login reply.
    public int type;

    public NorsavioUser(Long id, String name, String avatar, String token, int level) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.token = token;
        this.level = level;
    }

    public NorsavioUser() {
    }

    public Long getId() {
        return this.id;
    }

    public String getToken() {
        return this.token;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public int getLevel() {
        return this.level;
    }

    public String getName() {
        return this.name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
