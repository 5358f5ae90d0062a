/*
 * Persists Sound metadata in the SOUND table and keeps the audio bytes in the table's blob column,
 * which is written and read separately through BlobPDHelper. A create inserts the row with an
 * empty blob, and actionsAfterCreatePO then writes the bytes; each store rewrites both the
 * metadata and the blob. loadInfo reads metadata only, and loadDetails adds the bytes.
 * getAllFlagSoundsForDialog returns the sounds, with their bytes, for the flags shown in a dialog.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Sound;
import obvatia.dal.BlobPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSound extends PersistenceDelegate<Sound>
          implements IPDSound {

  /**
   * Binds the twelve metadata columns and creates the sound column with Oracle's empty_blob() so
   * that STOREBLOB can later fill it.
   */
  private final String CREATE_ORACLE = "insert into SOUND (SOUND_ID, FILENAME, FRAMELENGTH, ENCODING, SAMPLERATE, SAMPLESIZEINBITS, CHANNELS, FRAMESIZE, FRAMERATE, BIGENDIAN,  SYSTEMUSER_ID, TIMESTAMP, sound ) values ( " + getParams(12) + ", empty_blob() )";
  private static final String STOREBLOB = "update sound set sound = ? where SOUND_ID = ? ";
  private static final String LOADBLOB = "select sound from sound where SOUND_ID = ? ";

  /**
   * Runs LOADBLOB and STOREBLOB, both keyed by SOUND_ID.
   */
  private final BlobPDHelper blobHelper;

  public PDSound() {
    // create() prepares its own statement from CREATE_ORACLE
    this.CREATE = "dummy";
    // STORE and LOAD leave out the sound column, so metadata writes and reads never touch the
    // blob.
    this.STORE = "update SOUND set FILENAME = ?, FRAMELENGTH = ?, ENCODING = ?, SAMPLERATE = ?, SAMPLESIZEINBITS = ?, CHANNELS = ?, FRAMESIZE = ?, FRAMERATE = ?, BIGENDIAN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where SOUND_ID = ? ";
    this.LOAD = "select SOUND_ID, FILENAME, FRAMELENGTH, ENCODING, SAMPLERATE, SAMPLESIZEINBITS, CHANNELS, FRAMESIZE, FRAMERATE, BIGENDIAN,  SYSTEMUSER_ID, TIMESTAMP from SOUND where SOUND_ID = ? ";
    this.REMOVE = "delete from SOUND where SOUND_ID=? ";
    this.blobHelper = new BlobPDHelper(PDSound.LOADBLOB, PDSound.STOREBLOB);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      String sqlStatement = "SELECT * FROM SOUND WHERE 0=0 ";
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        long id = rs.getLong(1);
        Sound sound = new Sound(id);
        sound.setFileName(rs.getString(2));
        sound.setFrameLength(rs.getLong(4));
        sound.setEncoding(rs.getInt(5));
        sound.setSampleRate(rs.getFloat(6));
        sound.setSampleSizeInBits(rs.getInt(7));
        sound.setChannels(rs.getInt(8));
        sound.setFrameSize(rs.getInt(9));
        sound.setFrameRate(rs.getFloat(10));
        sound.setBigEndian("Y".equals(rs.getString(11)));
        sound.setSystemUserID(rs.getLong(12));
        sound.setTimestamp(rs.getTimestamp(13));
        al.add(sound);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, Sound sound) throws Exception {
    // The object must already carry its ID; missing rows raise SQLException with the NO_DATA_FOUND
    // code.
    stmt.setLong(1, sound.getID());
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery();
      if (rs.next() == false) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      sound.setFileName(rs.getString(2));
      sound.setFrameLength(rs.getLong(3));
      sound.setEncoding(rs.getInt(4));
      sound.setSampleRate(rs.getFloat(5));
      sound.setSampleSizeInBits(rs.getInt(6));
      sound.setChannels(rs.getInt(7));
      sound.setFrameSize(rs.getInt(8));
      sound.setFrameRate(rs.getFloat(9));
      sound.setBigEndian("Y".equals(rs.getString(10)));
      sound.setSystemUserID(rs.getLong(11));
      sound.setTimestamp(rs.getTimestamp(12));
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public void loadDetails(Sound sound) throws ServerArchipelException {
    // Fetches only the blob bytes by ID, separately from loadInfo.
    byte[] buffer = this.blobHelper.loadInfo(sound.getID());
    sound.setSound(buffer);
  }

  @Override
  public long create(PreparedStatement stmt, Sound sound, long sysUserID) throws Exception {
    long id = -1;
    try {
      try {
        id = getTableNextID(Transaction.getConnection(), "SOUND");
      }
      catch (Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }

      // The supplied statement is closed and replaced, because the insert must use CREATE_ORACLE
      // with its empty_blob() value.
      stmt.close();
      stmt = Transaction.getConnection().prepareStatement(CREATE_ORACLE);

      sound.setID(id);
      stmt.setLong(1, id);

      stmt.setString(2, sound.getFileName());
      stmt.setLong(3, sound.getFrameLength());
      stmt.setInt(4, sound.getEncoding());
      stmt.setFloat(5, sound.getSampleRate());
      stmt.setInt(6, sound.getSampleSizeInBits());
      stmt.setInt(7, sound.getChannels());
      stmt.setInt(8, sound.getFrameSize());
      stmt.setFloat(9, sound.getFrameRate());
      stmt.setString(10, sound.isBigEndian() ? "Y" : "N");
      stmt.setLong(11, sysUserID);
      stmt.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
      stmt.execute();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      DbUtils.close(stmt);
    }
    return id;
  }

  @Override
  protected void actionsAfterCreatePO(Sound sound) throws ServerArchipelException {
    // Runs after the row exists, so the blob created by empty_blob() can be updated.
    blobHelper.storeBlob(sound.getID(), sound.getSoundData());
  }

  @Override
  protected void actionsAfterStorePO(Sound obj) throws ServerArchipelException {
    // Every store also rewrites the audio bytes.
    actionsAfterCreatePO(obj);
  }

  @Override
  public void store(PreparedStatement stmt, Sound sound, long sysUserID) throws Exception {
    try {
      int index = 1;
      stmt.setString(index++, sound.getFileName());
      stmt.setLong(index++, sound.getFrameLength());
      stmt.setInt(index++, sound.getEncoding());
      stmt.setFloat(index++, sound.getSampleRate());
      stmt.setInt(index++, sound.getSampleSizeInBits());
      stmt.setInt(index++, sound.getChannels());
      stmt.setInt(index++, sound.getFrameSize());
      stmt.setFloat(index++, sound.getFrameRate());
      stmt.setString(index++, sound.isBigEndian() ? "Y" : "N");
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, sound.getID());

      int rows = stmt.executeUpdate();
      if (rows == 0) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(stmt);
    }
  }


  @Override
  public ArrayList getAllFlagSoundsForDialog(String dialogName) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    byte[] buff = null;
    InputStream instream = null;
    try {
      String sqlStatement = "select F.SOUND_ID,  S.FILENAME, S.FRAMELENGTH, S.ENCODING, S.SAMPLERATE, S.SAMPLESIZEINBITS, " +
              "S.CHANNELS, S.FRAMESIZE, S.FRAMERATE, S.BIGENDIAN,  S.SOUND from FLAGOPTIONS FO, FLAG F join SOUND S on S.SOUND_ID = F.Sound_Id, DIALOGS  " +
              " where FO.DIALOG_ID = DIALOGS.DIALOG_ID".
              concat(" and DIALOGS.CODE = ?").
              concat(" and FO.SHOW = 'Y'").
              concat(" and FO.FLAG_ID = F.FLAG_ID").
              concat(" and F.SOUND_ID is not null ")
              ;
      stmt = con.prepareStatement(sqlStatement);
      stmt.setString(1, dialogName);
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        Sound sound = new Sound(rs.getLong(1));
        sound.setFileName(rs.getString(2));
        sound.setFrameLength(rs.getLong(3));
        sound.setEncoding(rs.getInt(4));
        sound.setSampleRate(rs.getFloat(5));
        sound.setSampleSizeInBits(rs.getInt(6));
        sound.setChannels(rs.getInt(7));
        sound.setFrameSize(rs.getInt(8));
        sound.setFrameRate(rs.getFloat(9));
        sound.setBigEndian("Y".equals(rs.getString(10)));
        Blob blob = rs.getBlob(11);
        instream = blob.getBinaryStream();
        // The buffer is sized from the blob length, so an empty blob gives an empty array and no
        // read.
        buff = new byte[(int) blob.length()];
        if (blob.length() != 0){
          // a single read may return fewer bytes than requested
          int offset = 0;
          while (offset < buff.length) {
            // Reads into the remaining space until the buffer is full or the stream ends; a stream
            // that ends early leaves the rest of the buffer as zeros.
            int read = instream.read(buff, offset, buff.length - offset);
            if (read < 0) {
              break;
            }
            offset += read;
          }
        }
        // Closed on each row, since a new stream is opened for every blob.
        instream.close();
        sound.setSound(buff);
        al.add(sound);        
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

}
