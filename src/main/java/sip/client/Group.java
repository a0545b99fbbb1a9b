/*
 * Represents a subscriber group and finds its members in the shared user list. Two groups with the
 * same name are equal, so every membership check here matches by name rather than by object
 * identity.
 */
package sip.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Группа абонентов
 */
public class Group {

    private final String name;

    public Group(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    // Абоненты общего списка, входящие в группу
    public ArrayList<User> getUsers() {
        ArrayList<User> list = new ArrayList<>();
        for (User U : GlobalVars.UserList) {
            // in() relies on the name-based equals, so a user's separate Group copy still matches.
            // The contains check stops a user from being added twice.
            if (in(U.getGroupList()) && !list.contains(U)) {
                list.add(U);
            }
        }
        return list;
    }

    public boolean in(List<Group> list) { return list.contains(this); }

    public int getIndex(List<Group> list) { return list.indexOf(this); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Group && Objects.equals(name, ((Group) o).name);
    }

    @Override
    public int hashCode() { return Objects.hashCode(name); }

    @Override
    public String toString() { return name; }
}
