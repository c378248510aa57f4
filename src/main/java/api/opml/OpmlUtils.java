/*
 * Reads OPML podcast lists from a file into OpmlData records and writes a name-to-URL map back out
 * as an OPML document. readOpml drives a StreamParser with an OpmlPullParser and an
 * OpmlDataFactory, collecting one record per parsed entry. The export and import methods each open
 * a FileDialog and do their work only in its listener, once a path is chosen. Export passes the
 * map to saveOpml. Import runs readOpml on the chosen file and stores new podcasts through
 * NavigationDialog.save.
 */
package api.opml;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.Toast;

import app.dialog.NavigationDialog;
import app.model.NavigationType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class OpmlUtils {

    /**
     * Registers an OpmlPullParser built on the stream parser's own XmlPullParser, then fetches
     * every record from the file into a new list. A path that cannot be opened throws
     * FileNotFoundException before any parsing starts.
     */
    public static List<OpmlData> readOpml(String fullpath) throws FileNotFoundException, XmlPullParserException {
        InputStream in;

        System.out.println("=============================================================");
        System.out.println("= " + fullpath);
        System.out.println("=============================================================");

        StreamParser<OpmlData> p = new StreamParserImpl<>();
        OpmlPullParser opmPar = new OpmlPullParser(p.getParser());
        p.addParser(opmPar);

        OpmlDataFactory factory = new OpmlDataFactory();
        List<OpmlData> opmlDataList = new ArrayList<OpmlData>();
        in = new FileInputStream(fullpath);
        p.fetch(in, opmlDataList, factory);

        // Logs a boolean: true when at least one record was parsed.
        System.out.println("opmlDataList.size(): " + (opmlDataList.size() > 0));
        for (OpmlData opml : opmlDataList) {
            System.out.println("Podcast: "+opml.getDefaultName()+", Url:"+opml.getDefaultUrl());

        }
        return opmlDataList;
    }

    /**
     * Each map key becomes an outline's text and its value the outline's xmlUrl. The method
     * returns as soon as the dialog is shown, and the file is written later from the listener.
     */
    public void exportFileOPML(final Context context, final LinkedHashMap<String, String> opml) {

        String filter = "FileSave";
        final FileDialog FileOpenDialog = new FileDialog(context, filter,
                new FileDialog.SimpleFileDialogListener() {
                    @Override
                    public void onChosenDir(String chosenDir) {
                        // Runs once a path has been chosen in the dialog
                        Toast.makeText(context, "File Create: " + chosenDir, Toast.LENGTH_LONG).show();

                        // The map is a LinkedHashMap, so outlines are written in the order its
                        // entries were inserted.
                        boolean saved = saveOpml(chosenDir, opml);

                        Toast.makeText(context, saved ? "Completed: Export " + opml.size() + " podcasts" : "Error: Export " + chosenDir, Toast.LENGTH_LONG).show();
                    }
                });

        // The suggested name puts the date and time into the file name as two-digit year, month,
        // day, then hour, minute and second.
        FileOpenDialog.Default_File_Name = "podstore-opml-" + DateFormat.format("yyMMdd-hhmmss", new java.util.Date()).toString() + ".xml";
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // If the dialog cannot open in the public Downloads folder, it is reopened at the root
        // path "/".
        try {
            FileOpenDialog.chooseFile_or_Dir(folder);
        } catch (Exception e) {
            String path = "/";
            FileOpenDialog.chooseFile_or_Dir(path);
            e.printStackTrace();
        }
    }

    /**
     * Builds the path external storage plus "/podstore/" plus foldername and creates any missing
     * directories. On an exception it returns "/" instead.
     */
    static public String getDefaultFolder(String foldername) {
        String lFolder;
        try {
            lFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/podstore/"+foldername;
            File file = new File(lFolder);
            if (!file.exists()) file.mkdirs();
            return lFolder;
        } catch (Exception e) {
            lFolder = "/";
            e.printStackTrace();
        }
        return lFolder;
    }

    /**
     * Writes a complete OPML 1.1 document to the path, replacing any existing file there; false
     * when the file could not be written.
     */
    private boolean saveOpml(String fullpath, LinkedHashMap<String, String> opmlList) {
        try {
            FileWriter fileWriter = new FileWriter(new File(fullpath));

            fileWriter.write("<?xml version='1.0' encoding='utf-8' standalone='no' ?>\n");
            fileWriter.write("<opml version=\"1.1\">\n");
            fileWriter.write("<head>\n");
            fileWriter.write("   <title>Podcasts Podstore</title>\n");
            fileWriter.write("   <dateCreated>" + new Date().toString() + "</dateCreated>\n");
            fileWriter.write("   <dateModified>" + new Date().toString() + "</dateModified>\n");
            fileWriter.write("</head>\n");
            fileWriter.write("<body>\n");
            // Map keys are unique, so each outline text appears once, and both attributes are
            // escaped before writing.
            for (String key : opmlList.keySet()) {
                fileWriter.write("   <outline " + "text=\"" + escapeXml(key) + "\" " + "xmlUrl=\"" + escapeXml(opmlList.get(key)) + "\"/>\n");
            }
            fileWriter.write("</body>\n");
            fileWriter.write("</opml>\n");

            fileWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Escapes text for use inside an XML attribute value
    private static String escapeXml(String value) {
        String text = String.valueOf(value);
        // The ampersand must be replaced first. Otherwise the entities added by later replacements
        // would be escaped again. For example, "a&<b" becomes "a&amp;&lt;b".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * opmlList holds the URLs already stored, and parsed entries whose URL is in it are not saved
     * again.
     */
    public void importFileOPML(final HashSet<String> opmlList, final Context context) {

        String filter = "FileOpen";

        final FileDialog FileOpenDialog = new FileDialog(context, filter,
                new FileDialog.SimpleFileDialogListener() {
                    @Override
                    public void onChosenDir(String chosenDir) {
                        // Runs once a path has been chosen in the dialog
                        Toast.makeText(context, "File: " + chosenDir, Toast.LENGTH_LONG).show();
                        try {
                            File lFile = new File(chosenDir);
                            List<OpmlData> lList = null;
                            // A missing or unreadable file only shows a toast, and nothing is
                            // parsed.
                            if (lFile.canRead()) {
                                lList = OpmlUtils.readOpml(chosenDir);
                                for (OpmlData opml : lList) {
                                    // Each entry has its own try, so a failed save for one podcast
                                    // does not stop the remaining entries.
                                    try {
                                        // An entry is saved only when it has both a name and a URL
                                        // and its URL is not already in opmlList.
                                        if (!(opml.getDefaultName() == null || opml.getDefaultUrl() == null) && !opmlList.contains(opml.getDefaultUrl())) {
                                            NavigationDialog.save(context, opml.getDefaultName(), opml.getDefaultUrl(), false, NavigationType.GROUP_PODCAST.code);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (!(lList == null)) {
                                    Toast.makeText(context, "OPML Add : " + lList.size() + "  Podcasts ", Toast.LENGTH_LONG).show();
                                }
                            } else Toast.makeText(context, "no file found", Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            // A parse or read failure is printed and gives the user no result
                            // toast.
                            e.printStackTrace();
                        }
                    }
                });

        FileOpenDialog.Default_File_Name = "";
        FileOpenDialog.chooseFile_or_Dir();
    }
}
