/*
 * One greenDAO row per phone number, holding the nickname and the sync flag. The all-fields
 * constructor and the setters are the ways to fill it.
 */
package vchat.common.greendao.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * A phone book number and whether it was already sent to the server.
 */
@Entity(nameInDb = "CONTACT_CACHE")
public class ContactCache {

    /**
     * The number itself is the primary key, so two contacts with the same number share one row.
     */
    @Id
    @Property(nameInDb = "telephone")
    private String telephone;

    /**
     * Column names are fixed by nameInDb, so renaming these fields leaves the stored columns
     * unchanged.
     */
    @Property(nameInDb = "syncFromServer")
    private boolean syncFromServer;

    @Property(nameInDb = "contactNickname")
    private String contactNickname;


    public ContactCache(String telephone, boolean syncFromServer, String contactNickname) {
        this.telephone = telephone;
        this.syncFromServer = syncFromServer;
        this.contactNickname = contactNickname;
    }

    public ContactCache() {
    }

    public String getTelephone() {
        return this.telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public boolean getSyncFromServer() {
        return this.syncFromServer;
    }

    public void setSyncFromServer(boolean syncFromServer) {
        this.syncFromServer = syncFromServer;
    }

    public String getContactNickname() {
        return this.contactNickname;
    }

    public void setContactNickname(String contactNickname) {
        this.contactNickname = contactNickname;
    }

}
