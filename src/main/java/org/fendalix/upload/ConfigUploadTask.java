package org.fendalix.upload;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.interlaken.common.utils.PrefUtils;
import org.interlaken.io.XorOutputStream;

public class ConfigUploadTask extends HttpTask {

    final Context context;
    final ReportWriter reportWriter;

    public ConfigUploadTask(Context context, String url, ReportWriter reportWriter) {
        super(url);
        this.context = context;
        this.reportWriter = reportWriter;
    }

    @Override
    protected int getPriority() {
        return 1;
    }

    @Override
    protected HttpEntity buildBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        byte keyXor = (byte) (System.currentTimeMillis() & 0xff);
        byte[] payload = compressReport(keyXor);
        try {
            dos.write(2);
            dos.writeInt(payload.length);
            dos.write(keyXor);
            dos.write(payload);

            dos.flush();
            dos.close();
        } catch (Exception ignored) {
        }
        byte[] buf = bos.toByteArray();

        return new ByteArrayEntity(buf);
    }

    @Override
    protected int parseResponse(InputStream content) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(content));
            String line = br.readLine();
            if (TextUtils.isEmpty(line)) {
                return -2;
            }
            line = line.trim();
            if ("0".equals(line)) {
                return 1;
            } else if (line.startsWith("id:")) {
                line = line.substring(3);
                if (!TextUtils.isEmpty(line)) {
                    PrefUtils.setString(context, "r_cl_i", line);
                }
                return 1;
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                br.close();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    protected void onResult(TaskResult result) {
    }

    private byte[] compressReport(byte keyXor){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        DeflaterOutputStream cos = new DeflaterOutputStream(new XorOutputStream(bos, keyXor), deflater);
        try {
            reportWriter.writeTo(cos);
        } catch (Exception ignored) {}

        try {
            cos.finish();
            cos.flush();
            cos.close();
        } catch (IOException ignored){}
        deflater.end();

        return bos.toByteArray();
    }
}
