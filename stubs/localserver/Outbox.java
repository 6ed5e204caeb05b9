package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Working replacement for the app server's outgoing mail (stand-in; no mail is sent): each mail is
 * written as one text file in a folder, so a run can read it and open its links.
 */
public final class Outbox {

    private final File _folder;
    private int _count;

    public Outbox(File folder) {
        _folder = folder;
    }

    public File getFolder() {
        return _folder;
    }

    /**
     * The file is named by its number and kind, e.g. "3-invitation.txt".
     */
    public synchronized File send(String kind, String to, String subject, String body) throws IOException {
        if (!_folder.isDirectory() && !_folder.mkdirs()) {
            throw new IOException("can't create " + _folder);
        }
        File mail = new File(_folder, (++_count) + "-" + kind + ".txt");
        String text = "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n";
        Files.write(mail.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return mail;
    }
}
