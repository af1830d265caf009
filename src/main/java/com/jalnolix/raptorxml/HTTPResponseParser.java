package com.jalnolix.raptorxml;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * This class implements client-side operations of the application/form-data request/response format.
 * Currently only a single combination is supported: the input request uses the multipart/mixed encapsulation, 
 * the output response provides a JSON-structured page describing job progress and outputs, and inputs/outputs inside
 * the JSON report are individually loaded into the output paths and Java strings. A different page display format is 
 * requested when the client needs to receive XML instead of JSON.
 * 
 *
 */
class HTTPResponseParser {

     /** The conn. */
     protected HTTPConnection conn;
    
    /**
     * Creates a new HTTPResponseParser object.
     *
     * @param conn HTTP connection
     * @param client the client
     */
    public HTTPResponseParser(HTTPConnection conn, JSONOptionBag client)
    {
        this.conn = conn;
        this.client = client;
    }
    
    /** The boundary for form data. */
    public static final String REQUEST_BOUNDARY_FORMDATA = "AaB03x-formdata-boundary";
    
    /** The boundary for mixed content data. */
    public static final String REQUEST_BOUNDARY_MIXED    = "BbC04y-mixed-boundary";
    
    /** Extracts the result page name from the post result. */
    private String getResultPageName(String jsonMessage) throws JSONParserException
    {
        // The queue post answers with a JSON object whose "result" member names the page to poll.
        // Any other reply, or a missing member, gives null, which the caller reports as a job that
        // could not be scheduled.
        Object jsonResponse = new JSONParser(jsonMessage).readValue();
        if (jsonResponse instanceof JSONMap)
        {
            JSONMap jsonMap = (JSONMap)jsonResponse;
            if (jsonMap.get("result") != null)
                return jsonMap.get("result").toString();
        }
        
        return null;
    }

    /**
     * Polls the result page once a second until its "state" is no longer running, dispatched or
     * none, and returns the raw page text. Returns null when the timeout passes or the thread is
     * interrupted. A page without a "state" member keeps the polling going.
     */
    private String getJobResultText(String resultPageName, long timeoutInMs) throws IOException, HTTPServerException, JSONParserException
    {
        long startTime = Calendar.getInstance().getTimeInMillis();
        Object jsonResult = null;
        String result = null;
    
        // Measures elapsed wall-clock time, so slow page reads count against the timeout too. A
        // read that starts just before the limit may finish after it.
        while ((Calendar.getInstance().getTimeInMillis() - startTime) < timeoutInMs)
        {
            result = conn.readPage(resultPageName);
            jsonResult = new JSONParser(result).readValue();
           
            if ((jsonResult instanceof JSONMap))
            {
                JSONMap jsonMap = (JSONMap)jsonResult;
                if (jsonMap.containsKey("state"))
                {
                    String state = jsonMap.get("state").toString();
                    // Any other state, failure states included, ends the wait. Success is decided
                    // later from the same field.
                    if (!state.equalsIgnoreCase("running") && !state.equalsIgnoreCase("dispatched") && !state.equalsIgnoreCase("none"))
                        return result;
                }
            }
        
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt(); // keep the interrupt for the caller and stop waiting
                break;
            }
        }
        
        return null;
    }
    
    /** The client. */
    protected JSONOptionBag client;
    
    /** Name of the output whose content the client needs. */
    protected String neededFragment;
    
    /** The resulting fragment. */
    protected String resultingFragment;

    /** Reads the formatted error page referenced by the error record. */
    private String getJobError(Object jsonError) throws HTTPServerException, IOException
    {
        // Error records that are not maps add nothing. The factory's error format string names the
        // member to look up, and its value is a page name that is fetched as the formatted error
        // text.
        if (!(jsonError instanceof JSONMap))
            return "";
    
        JSONMap jsonMap = (JSONMap)jsonError;
        if (jsonMap.containsKey(client.getParent().getErrorFormatString()))
        {
            Object errorFormattedPage = jsonMap.get(client.getParent().getErrorFormatString());
            return conn.readPage(errorFormattedPage.toString());
        }
    
        return "";
    }
    
    /** Whether client expects XML output as opposed to JSON output. */
    protected boolean xmlFormatNeeded;
    
    /** Formats the Java string outputs of a record. */
    private String getJobOutputs(Object jsonOutput) throws HTTPServerException, IOException
    {
        // Returns the text of every non-empty output array, wrapped in output elements when XML is
        // needed. Each fetched page also goes to client.addOutput, where a later page for the same
        // name replaces the earlier one. Pages of the output named by neededFragment, matched
        // case-insensitively, are appended to resultingFragment.
        if (!(jsonOutput instanceof JSONMap))
            return "";
    
        JSONMap jsonMap = (JSONMap)jsonOutput;
    
        String rc = "";
        
        // The outputs wrapper is added whenever the map has entries, even if every array is empty,
        // so the XML may hold an empty outputs element.
        if (xmlFormatNeeded && !jsonMap.isEmpty())
              rc += "\r\n<outputs>";
        
        for (Map.Entry<String, Object> entry : jsonMap.entrySet())
        {
            if (entry.getValue() instanceof JSONArray)
            {
                String content;
                
                JSONArray outputArray = (JSONArray)entry.getValue();
                if (outputArray.isEmpty()) continue;
                
                if (xmlFormatNeeded)
                    content = "\r\n<output name=\"" + entry.getKey() + "\">\r\n";
                else
                    content = "\r\n" + entry.getKey() + "\r\n";
                
                for (Object elem : outputArray)
                {
                    String value = conn.readPage(elem.toString());
                    content += value + "\r\n";
                    
                    // neededFragment must not be null. The empty string set by the four-argument
                    // overload turns fragment capture off.
                    if (neededFragment.length() > 0 && neededFragment.equalsIgnoreCase(entry.getKey()))
                        resultingFragment += value;
                    
                    client.addOutput(entry.getKey(), value);
                }
                
                if (xmlFormatNeeded)
                    content += "\r\n</output>";
                
                rc += content;
            }
        }
        
        if (xmlFormatNeeded && !jsonMap.isEmpty())
             rc += "\r\n</outputs>\r\n";
        
        return rc;
    }
    
    /** Flag indicating whether the parser writes output resources to files. */
    protected boolean shouldParserWriteFiles;
    
    /** Flag indicating whether the parser fetches outputs into strings. */
    protected boolean shouldParserStoreStrings;
    
    /** Write paged outputs to file system. */
    private void writeHTTPResourcesToFiles(Object jsonOutputMapping) throws HTTPServerException, IOException
    {
        // Each String value is a page name, written to the file named by its key. Values that are
        // not strings are skipped.
        if (!(jsonOutputMapping instanceof JSONMap))
            return;
        
        JSONMap jsonMap = (JSONMap)jsonOutputMapping;
        for (Map.Entry<String, Object> entry : jsonMap.entrySet())
        {
            if (entry.getValue() instanceof String)
                conn.writeFile((String)entry.getValue(), entry.getKey());
        }
    }
    
    /** Downloads job report and possibly stores files or fetches strings. */
    private ServerResponse getJobDetailedReport(Object jsonJobDetail, boolean includeEnvelope) throws JSONParserException, HTTPServerException, IOException
    {
        // Builds the report text recursively over "jobs". Only the top call adds the XML
        // declaration and the log envelope. Success comes from this map's own "state" only, so a
        // failed sub-job does not change the result.
        if (!(jsonJobDetail instanceof JSONMap))
            throw new JSONParserException("Unrecognized response from server");
        
        boolean rc;
        JSONMap jsonMap = (JSONMap)jsonJobDetail;
        
        String jobDetails = "";
        if (xmlFormatNeeded && includeEnvelope)
            jobDetails = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" + "<log>\r\n";

        if (jsonMap.containsKey("file"))
        {
            if (xmlFormatNeeded)
            {
                jobDetails += "<job result=\"" + jsonMap.get("state") + "\" input-files=\"";
                
                // "file" may be a single value or an array. Array entries are each preceded by a
                // space, so in that case the attribute value starts with a space.
                if (jsonMap.get("file") instanceof JSONArray) {
                    for (Object obj : (JSONArray)jsonMap.get("file"))
                        jobDetails += " " + obj;
                }
                else
                    jobDetails += jsonMap.get("file");
                
                jobDetails += "\">\r\n"; 
            }
            else
                jobDetails += jsonMap.get("file") + " - " + jsonMap.get("state") + "\r\n";
        }
        
        if (jsonMap.containsKey("error"))
            jobDetails += getJobError(jsonMap.get("error"));
        
        if (jsonMap.containsKey("output") && shouldParserStoreStrings)
            jobDetails += getJobOutputs(jsonMap.get("output"));
        
        if (jsonMap.containsKey("output-mapping") && shouldParserWriteFiles)
            writeHTTPResourcesToFiles(jsonMap.get("output-mapping"));
        
        Object jsonJobs = jsonMap.get("jobs");
        
        if (jsonJobs instanceof JSONArray)
        {
            for (Object subJob : (JSONArray)jsonJobs)
            {
                // The sub-job success flags are dropped; only their messages are appended.
                jobDetails += getJobDetailedReport(subJob, false).message;
            }
        }
      
        if (xmlFormatNeeded)
        {
            // Closes the job element only when one was opened above, which keeps the XML balanced.
            if (jsonMap.containsKey("file"))
                jobDetails += "</job>\r\n";
            if (includeEnvelope)
                jobDetails += "</log>\r\n";
        }
        
        rc = "success".equals(jsonMap.get("state")) || "OK".equals(jsonMap.get("state"));
    
        return new ServerResponse(rc, jobDetails);
    }

    /**
     * Sends request to HTTP server and gets the result.
     *
     * @param request the request
     * @param inputStrings the input strings
     * @param shouldParserWriteFiles the should parser write files
     * @param shouldParserStoreStrings the should parser store strings
     * @return the server response
     * @throws RaptorXMLException the raptor xml exception
     */
    public ServerResponse sendRequestAndGetResult(JSONMap request, JSONMap inputStrings, boolean shouldParserWriteFiles, boolean shouldParserStoreStrings) throws RaptorXMLException
    {
        return sendRequestAndGetResult(request, inputStrings, shouldParserWriteFiles, shouldParserStoreStrings, "");
    }
    
    /**
     * Sends request to HTTP server and gets the result.
     *
     * @param request the request
     * @param inputStrings the input strings
     * @param shouldParserWriteFiles the should parser write files
     * @param shouldParserStoreStrings the should parser store strings
     * @param neededFragment the needed fragment
     * @return the server response
     * @throws RaptorXMLException the raptor xml exception
     */
    public ServerResponse sendRequestAndGetResult(JSONMap request, JSONMap inputStrings, boolean shouldParserWriteFiles, boolean shouldParserStoreStrings, String neededFragment) throws RaptorXMLException
    {
        // Per-request state is held on the parser instance, so one parser must not serve two
        // requests at once. Outputs of the previous run are cleared before the new one starts.
        this.neededFragment = neededFragment;
        this.resultingFragment = "";
        client.clearOutputs();
        this.shouldParserWriteFiles = shouldParserWriteFiles;
        this.shouldParserStoreStrings = shouldParserStoreStrings;
        
        // An error format ending in "xml" switches all report text to XML.
        xmlFormatNeeded = client.getParent().getErrorFormatString().endsWith("xml");
        
        try
        {
            // Body layout: a JSON part named msg, then one form-data part per input string, each
            // holding a nested multipart/mixed body. The boundaries are fixed strings, so content
            // that contains them would split the body.
            String requestBody = "\r\n--" + REQUEST_BOUNDARY_FORMDATA + "\r\n";
            
            requestBody += "Content-Disposition: form-data; name=\"msg\"\r\nContent-Type: application/json\r\n\r\n";
            requestBody += request.toString() + "\r\n--" + REQUEST_BOUNDARY_FORMDATA;
            
            // Attachment names run file1, file2, ... across all inputs, not per input.
            int i = 1;
            for (Map.Entry<String, Object> entry : inputStrings.entrySet())
            {
                // Empty lists are skipped so that no part without attachments is sent.
                if (entry.getValue() instanceof List)
                    if (((List)entry.getValue()).size() <= 0) continue;
    
                requestBody += "\r\nContent-Disposition: form-data; name=\"";
                requestBody += entry.getKey() + "\"\r\nContent-Type: multipart/mixed; boundary=" + REQUEST_BOUNDARY_MIXED + "\r\n";
    
                if (entry.getValue() instanceof List) {
                    for (Object optVal : (List)entry.getValue())
                        requestBody += "\r\n--" + REQUEST_BOUNDARY_MIXED + "\r\nContent-Disposition: attachment; filename=\"file" + i++ + "\"\r\nContent-Type: application/xml\r\n\r\n" + optVal;
                }
                else
                    requestBody += "\r\n--" + REQUEST_BOUNDARY_MIXED + "\r\nContent-Disposition: attachment; filename=\"file" + i++ + "\"\r\nContent-Type: application/xml\r\n\r\n" + entry.getValue();
    
                // Closes the nested mixed body and writes the next form-data delimiter. The "--"
                // appended after the loop turns the last delimiter into the closing one.
                requestBody += "\r\n--" + REQUEST_BOUNDARY_MIXED + "--\r\n--" + REQUEST_BOUNDARY_FORMDATA;
            }
            
            requestBody += "--\r\n";
            
            RaptorXML.trace("Sending post request with " + requestBody);
            String resp = conn.postFormData(requestBody, "/v1/queue");
            
            RaptorXML.trace("Received result of post " + resp);
            String resultPageName = getResultPageName(resp);
            if (resultPageName == null)
                throw new HTTPServerException("job could not be scheduled");
               
            // Waits up to 90000 ms, which is 90 seconds, polling once per second.
            String result = getJobResultText(resultPageName, 90000);
    
            if (result == null)
                throw new HTTPServerException("server timeout");
            
            RaptorXML.trace("Received results page " + result);
            Object job = new JSONParser(result).readValue();
            
            ServerResponse response = getJobDetailedReport(job, true);
            // On success the captured fragment replaces the report. On failure the report is kept
            // so the error text survives.
            if (resultingFragment.length() > 0 && response.success)
                response.message = resultingFragment;
            
            // Reached only when every step above returned normally. An exception leaves the result
            // page on the server.
            conn.deletePage(resultPageName);
            return response;
        }
        catch (ConnectException e)
        {
            // ConnectException extends IOException, so this handler must stay ahead of the
            // IOException one. Parser and server exceptions pass through unchanged.
            RaptorXMLException re = new HTTPServerException("could not connect to server"); 
            re.initCause(e);
            throw re; 
        }
        catch (IOException e)
        {
            RaptorXMLException re = new HTTPServerException("unexpected response from server"); 
            re.initCause(e);
            throw re; 
        }
    }

}
